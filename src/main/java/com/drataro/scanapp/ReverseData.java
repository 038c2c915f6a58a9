package com.drataro.scanapp;

import android.util.Log;

/**
 * Static shared buffers holding 64-byte status records; values are read at fixed byte offsets.
 */
public class ReverseData
{
	public static byte         status;
	public static byte         noResponseCnt;
	public static byte[]       tagREVERSENORMAL;
	public static byte[]       tagPRINTERINPUT;
	public static byte[]       tagFWInfo;

	static
	{
		status = 0;
	    noResponseCnt = 0;
	    tagREVERSENORMAL = new byte[64];
	    tagPRINTERINPUT = new byte[64];
	    tagFWInfo = new byte[64];
	    
	}
	
	public static void reset_tagREVERSENORMAL(){
		for(int i=0 ; i < tagREVERSENORMAL.length ; i++)
			tagREVERSENORMAL[i] = 0;
	}
	public static void reset_tagPRINTERINPUT(){
		for(int i=0 ; i < tagPRINTERINPUT.length ; i++)
			tagPRINTERINPUT[i] = 0;	}
	//----------------------------------------NORMAL Byte---------------------------------------	
	/*
	 * Get Printer Status
	 * A status of 0x00 or 0xFF is ignored until it has been seen three times in a row.
	 */
	
	public static byte getPrinterStatus(){
	   // Byte 36 is the status. A 0x00 or 0xFF reading returns the previous status and increments
	   // the counter. On the fourth such reading in a row, the counter is 3, so the value is
	   // accepted and the counter is reset.
	   if ((tagREVERSENORMAL[36] == 0x0 || tagREVERSENORMAL[36] == (byte)0xFF) && noResponseCnt < 0x03 )
	   {
		   noResponseCnt++;
	   }
	   else
	   {
		   noResponseCnt = 0x0;
		   status = tagREVERSENORMAL[36];
	   }
	   return status;
	}
	
	/*
	 * Get Printer Sub Status
	 */
	public static byte getPrinterSubStatus(){
	   return tagREVERSENORMAL[37];
	}
	
	/*
	 * Get Product Model
	 */
	public static  int getModelName()
	{
		// The byte is sign-extended, so values 0x80 and above come back negative.
		return tagREVERSENORMAL[10];
	}
	/*
	 * Get Market Type (bits 2-4 of byte 9)
	 */
	public static  int getMarketType()
	{
		int result = 0;
		byte temp = tagREVERSENORMAL[9];
		// Mask 0x1C keeps bits 2-4, for example 0x14 & 0x1C = 0x14, and 0x14 >> 2 gives 5. The
		// range is 0 to 7.
		result = (temp&0x1C)>>2;
		Log.d("ReverseData","MarketType Temp="+temp+", result="+result);
		return result;


	}
	
	
	
	/*
	 * Toner (K) Status
	 */
	public static byte getKTonerStatus() {
		
		return tagREVERSENORMAL[52];
	}

	/*
	 * MP Tray Paper Size
	 */
	public static byte getMPTrayPaperSize(){
		return tagREVERSENORMAL[44];
	}
	
	/*
	 * Paper Cassette (Tray 1) Paper Size
	 */
	public static byte getTray1PaperSize(){
		return tagREVERSENORMAL[45];
	}
	
	/*
	 * MP Tray Paper Type
	 */
	public static byte getMPTrayPaperType(){
		return tagREVERSENORMAL[48];
	}
	
	/*
	 * Paper Cassette (Tray 1) Paper Type
	 */
	public static byte getTray1PaperType(){
		return tagREVERSENORMAL[49];
	}
	
	public static void setMPTrayPaperSize(byte newValue){
		tagREVERSENORMAL[44] = newValue;
	}
	public static void setTray1PaperSize(byte newValue){
		tagREVERSENORMAL[45] = newValue;
	}
	public static void setMPTrayPaperType(byte newValue){
		tagREVERSENORMAL[48] = newValue;
	}
	public static void setTray1PaperType(byte newValue){
		tagREVERSENORMAL[49] = newValue;
	}
	
	//----------------------------------------PRINTER INPUT Byte---------------------------------------
	/*
	 * Get Tray1 Unit
	 */
	public static byte getTray1CustomUnit(){
		return tagPRINTERINPUT[10];
	}
	/*
	 * Get Tray1 Length in mm
	 */
	public static int getTray1LengthMM(){
		// Each size is a 4-byte little-endian int, so fields sit 4 bytes apart, as at 12, 16, 20
		// and 24.
		return bytesToInt(tagPRINTERINPUT, 12);
	}
	/*
	 * Get Tray1 Width in mm
	 */
	public static int getTray1WidthMM(){
		return bytesToInt(tagPRINTERINPUT, 16);
	}
	
	/*
	 * Get Tray1 Length in inch
	 */
	public static int getTray1LengthInch(){
		return bytesToInt(tagPRINTERINPUT, 44);
	}
	/*
	 * Get Tray1 Width in inch
	 */
	public static int getTray1WidthInch(){
		return bytesToInt(tagPRINTERINPUT, 48);
	}
	/*
	 * Get MPTray Unit
	 */
	public static byte getMPTrayCustomUnit(){
		return tagPRINTERINPUT[11];
	}
	/*
	 * Get MP Tray Length in mm
	 */
	public static int getMPTrayLengthMM(){
		return bytesToInt(tagPRINTERINPUT, 20);
	}
	/*
	 * Get MP Tray Width in mm
	 */
	public static int getMPTrayWidthMM(){
		return bytesToInt(tagPRINTERINPUT, 24);
	}
	
	/*
	 * Get MPTray Length in inch
	 */
	public static int getMPTrayLengthInch(){
		return bytesToInt(tagPRINTERINPUT, 52);
	}
	/*
	 * Get MPTray Width in inch
	 */
	public static int getMPTrayWidthInch(){
		return bytesToInt(tagPRINTERINPUT, 56);
	}
	// Little-endian 32-bit value starting at offset
	public static int bytesToInt(byte[] baby, int offset){
		// Masking with 0xff stops sign extension from the lower bytes. For example, bytes 0x10
		// 0x01 0 0 give 0x0110, which is 272. The offset plus 3 must be less than the array
		// length.
		return 	(baby[offset] & 0xff)       | ((baby[1+offset] & 0xff)<<8) |
				((baby[2+offset] & 0xff)<<16) | ((baby[3+offset] & 0xff)<<24);
	}
	
	/*
	 * Toner End Setting Mode
	 */
	public static byte getTonerEndSettingMode(){
		return tagREVERSENORMAL[53];
	}
	
	/*
	 * Refill Mode Setting
	 */
	public static byte getRefillModeSetting(){
		return tagREVERSENORMAL[54];
	}
}
