/*
 * Converts integers and strings to and from little-endian bytes on InputStream, OutputStream and
 * RandomAccessFile, with the low byte first. The readers handle 16- and 32-bit values by reading
 * single bytes and shifting them into place. The writers handle 8-, 16-, 24- and 32-bit values,
 * plus 64-bit on streams, by emitting successive right shifts. Strings are written as one length
 * byte followed by each char as a two-byte value, and a null or empty string becomes a single zero
 * byte.
 */
package com.evleria.subway;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class BinaryIo {

	public static int readInt(InputStream input) throws IOException {
		int temp[] = new int[4];
		for (int i=0;i<4;i++) {
			temp[i] = input.read();
		}			
		// Example: bytes 04 03 02 01 read in that order give 0x01020304; each & 0xff keeps a value
		// to its low eight bits.
		return (temp[3]&0xff) << 24 | (temp[2]&0xff) << 16 | (temp[1]&0xff) << 8 | (temp[0]&0xff);
	}
	
	public static int readShort(InputStream input) throws IOException {
		int temp[] = new int[2];
		for (int i=0;i<2;i++) {
			temp[i] = input.read();
		}			
		// The result is unsigned, 0 to 65535, because no sign extension is applied.
		return (temp[1]&0xff) << 8 | (temp[0]&0xff);
	}
	
	public static int readInt(RandomAccessFile input) throws IOException {
		int temp[] = new int[4];
		for (int i=0;i<4;i++) {
			temp[i] = input.read();
		}			
		return (temp[3]&0xff) << 24 | (temp[2]&0xff) << 16 | (temp[1]&0xff) << 8 | (temp[0]&0xff);
	}
	
	public static int readShort(RandomAccessFile input) throws IOException {
		int temp[] = new int[2];
		for (int i=0;i<2;i++) {
			temp[i] = input.read();
		}			
		return (temp[1]&0xff) << 8 | (temp[0]&0xff);
	}

	public static void writeByte(RandomAccessFile output, int b) throws IOException {
		output.writeByte(b);   	
	}
	public static void writeInt24(RandomAccessFile output, int b) throws IOException {
		// RandomAccessFile.writeByte keeps only the low eight bits of its argument, so shifting by
		// 8 and 16 emits the next two bytes and drops everything above bit 23.
		output.writeByte(b);
    	output.writeByte(b>>8);
    	output.writeByte(b>>16);
	}
	public static void writeShort(RandomAccessFile output, int b) throws IOException {

    	output.writeByte(b);
    	output.writeByte(b>>8);
    	
	}	
	public static void writeInt(RandomAccessFile output, int b) throws IOException {

		output.writeByte(b);
    	output.writeByte(b>>8);    	
    	output.writeByte(b>>16);
    	output.writeByte(b>>24);
	}	
	
	public static void writeString(RandomAccessFile output, String s) throws IOException {
		if (s == null || s.length()==0) {
			output.writeByte(0);
		} else {
			int i, len = s.length();
			// The length byte counts chars, not bytes, so a reader must take twice that many bytes
			// after it.
			output.writeByte(len);
			for (i = 0; i < len; i++) {
				BinaryIo.writeShort(output, s.charAt(i));
			}
		}		
	}

	public static void writeByte(OutputStream output, int b) throws IOException{
		output.write(b);   	
	}
	public static void writeInt24(OutputStream output, int b) throws IOException{
		// OutputStream.write(int) likewise writes only the low eight bits, which is what makes
		// these shifts produce one byte each.
		output.write(b);
    	output.write(b>>8);
    	output.write(b>>16);
	}
	public static void writeShort(OutputStream output, int b) throws IOException{
		output.write(b);
    	output.write(b>>8);
	}	
	public static void writeInt(OutputStream output, int b) throws IOException{
		output.write(b);
    	output.write(b>>8);    	
    	output.write(b>>16);
    	output.write(b>>24);
	}
	public static void writeLong(OutputStream output, long b) throws IOException{
		// Example: 0x0102030405060708 goes out as 08 07 06 05 04 03 02 01.
		for(int i=0; i<8; i++)
			output.write((int)((b>>(i*8)) & 0xFF));
	}
	
	public static void writeString(OutputStream output, String s) throws IOException{
		if (s == null || s.length()==0) {
			output.write(0);
		} else {
			int i, len = s.length();			
			output.write(len);
			for (i = 0; i < len; i++) {
				BinaryIo.writeShort(output, s.charAt(i));
			}
		}		
	}	
	
}
