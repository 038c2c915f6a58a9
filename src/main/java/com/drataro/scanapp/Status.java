package com.drataro.scanapp;

/**
 * Holds the last status values reported, shared through static fields.
 */
class Status {
    static int mode=0,status=0,kind=0,imageStatus=0,count=0,yPosition=0; //Dynamic return status parameters
    static String detailStatus; //Detail description of status parameters.
}
