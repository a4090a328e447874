/*
 * Parses comma-separated text into rows of string fields held in memory, then hands them out one
 * at a time. A static read factory decodes a stream or file with the given charset. The private
 * read joins all the lines with newlines, and parserString splits them with a small state machine
 * that tracks quoted sections and backslash escapes. readLine then walks the stored rows by
 * position. A null stream or missing file gives null; decoding or I/O failures are only printed
 * and leave a reader with no rows.
 */
package com.zalteno.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

public class CSVReader {
	/**
	 * Parsed rows in input order; _position is the index of the next row readLine returns.
	 */
	private Vector<String[]> _lines = new Vector<String[]>() ;
	private int _position = 0 ;
	public static CSVReader read(InputStream aStream ,String charset ){
		if ( aStream == null ) return null ;
		CSVReader csv_reader  = new CSVReader();
		try {
			Reader reader = new InputStreamReader(aStream, charset);
			csv_reader.read(reader);
			reader.close() ;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return csv_reader ;
	}
	/**
	 * @param aFilePath:文件路径
	 * @param charset : 编码格式
	 * **/
	public static CSVReader read(String aFilePath , String charset ){
		
		File file = new File(aFilePath) ;
		// A missing file yields null instead of an empty reader.
		if ( !file.exists() ) return null ;
		CSVReader csv_reader  = new CSVReader();
		FileInputStream fis = null ;
		try {
			fis = new FileInputStream(file);
			Reader reader = new InputStreamReader(fis, charset);
			csv_reader.read(reader);
			reader.close() ;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even when the reader could not be built, so the file stream is always released.
			FileUtil.closeQuietly(fis);
		}
		return csv_reader ;
	}
	/**
	 *默认读取文件的编码格式为utf8
	 * @param aFilePath:文件路径
	 * **/
	public static CSVReader read(String aFilePath){
		return read(aFilePath,"utf8") ;
	}
	private CSVReader(){
		
	}
	/**
	 * Resets the position and rows before reading. BufferedReader.readLine strips \r\n, \r and \n
	 * alike, so every line break becomes a single \n in the joined text.
	 */
	private void read(Reader aReader){
		if( aReader == null ) return ;
		BufferedReader reader = new BufferedReader(aReader) ;
		_position = 0 ;
		_lines.clear();
		StringBuilder builder = new StringBuilder() ;
		try {
			String read_line = reader.readLine() ;
			while ( read_line != null ) {
				// A newline goes only between lines, so the last line is never followed by one and
				// is stored by the tail step of parserString.
				if ( builder.length() > 0 ) {
					builder.append("\n");
				}
				builder.append(read_line) ;
				read_line = reader.readLine() ;
			}
			
			
		} catch (IOException e) {
			e.printStackTrace();
			return ;
		}
		parserString(builder.toString());
	}
	/**
	 * Scans the characters once. A backslash skips the next character, and both stay in the field
	 * text, so an escaped quote or comma does not count. A double quote toggles quoted mode;
	 * outside quotes, a comma ends a field and a newline ends a field and a row. Fields are
	 * trimmed and lose one enclosing pair of quotes. Example: a,"b,c"\nd gives rows [a, b,c] and
	 * [d].
	 */
	private void parserString(String aString){
		if ( aString == null || aString.length() == 0 ) return ;
		//使用状态机分析句子
		Vector<String> buffer = new Vector<String>() ;
		buffer.clear();
		char[] chars = aString.toCharArray() ;
		int start = 0  ,end = 0 , len = chars.length ;

		String new_string = null ;
		char c = 0 ;
		boolean parsingString = false  ;
		
		for ( end = 0; end < len ; end ++ ) {
			c = chars[end] ;
			if( c == '\\' && end + 1 < len ) {
				// 跳过被转义的下一个字符
				end ++ ;
				continue ;
			}
			if( c == '\"' ) {
				if( parsingString ) {
					parsingString = false ;
				}else {
					parsingString = true ;
				}
			}
			
			if ( parsingString == false ) {
				if( c == ',' ){
					if( end >= start ) {
						new_string = new String(chars, start, end - start).trim();
						if( new_string.startsWith("\"") &&  new_string.endsWith("\"") ) {
							new_string = new_string.substring(1,new_string.length() - 1) ;
						}
						buffer.add(new_string);
					}
					start = end + 1 ;
				}
				if ( c == '\n' ) {
					if( end >= start ) {
						new_string = new String(chars, start, end - start).trim();
						if( new_string.length() > 1 && new_string.startsWith("\"") &&  new_string.endsWith("\"") ) {
							new_string = new_string.substring(1,new_string.length() - 1) ;
						}
						buffer.add(new_string);
					}
					// A blank line still yields a row holding one empty string.
					_lines.add(buffer.toArray(new String[buffer.size()])) ;
					buffer.clear();
					start = end + 1 ;
				}
			}
		}
		// After the loop, end equals the text length, so whatever follows the last separator
		// becomes the final field. An unclosed quote puts the rest of the text there.
		if( end >= start ) {
			new_string = new String(chars, start, end - start).trim();
			if( new_string.length() > 1 && new_string.startsWith("\"") &&  new_string.endsWith("\"") ) {
				new_string = new_string.substring(1,new_string.length() - 1) ;
			}
			buffer.add(new_string);//保存剩余的字符串
		}
		if( buffer.size() > 0) {
			_lines.add(buffer.toArray(new String[buffer.size()])) ;//保存最后一行的数据
			buffer.clear();
		}
	}
	/**
	 * Returns the stored array itself, not a copy, and null once every row has been read.
	 */
	public String[] readLine(){
		if ( _position >= _lines.size() ) {
			return null ;
		}else {
			String[] result = _lines.get(_position) ;
			_position ++ ;
			return result ;
		}
	}
}
