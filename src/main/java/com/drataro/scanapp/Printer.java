package com.drataro.scanapp;

/*
A Printer instance stands for a network printing device
 */

class Printer
{
    /**
     * Address string as taken from the discovery reply.
     */
    String IP;
    String MODEL;
    String VERSION;
    String VSTATUS;
}
