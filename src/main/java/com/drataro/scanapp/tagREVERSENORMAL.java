/*
 * Holds a long flag value paired with a one-byte command index.
 */
package com.drataro.scanapp;

class tagREVERSENORMAL
{
	long	dwFlag;
	byte	CmdIndex;
};
