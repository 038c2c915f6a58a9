/*
 * Names a fixed set of commands, each carrying one byte set at construction. getByte wraps that
 * byte in a new one-element array on every call, so callers never share an array.
 */
package com.drataro.scanapp;

enum commandID {
	PrinterNormalUse((byte)0x7f),
	PrinterInput((byte)0x02),
	PrinterNet1((byte)0x04),
	PrinterNet2((byte)0x05),
	PrinterNet3((byte)0x06),
	PrinterNet4((byte)0x07),
	PrinterNet5((byte)0x08),
	PrinterNet6((byte)0x09),
	PrinterNet7((byte)0x0a),
	PrinterNet8((byte)0x0b),
	PrinterNet18((byte)0x2c),
	PrinterNet19((byte)0x2d),
	PrinterNet27((byte)0x49),
	PrinterNet28((byte)0x4a),
	PrinterNet30((byte)0x4c),
	PrinterNet40((byte)0x56),
	PrinterNet44((byte)0x5a);
	
    private byte index;  
    private commandID(byte i){  
        index = i;  
    }  
    public byte[] getByte(){  
    	byte[] temp = new byte[1];
    	temp[0] = index;
        return temp;  
    }
	
}
