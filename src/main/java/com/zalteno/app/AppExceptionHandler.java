/*
 * Handles uncaught exceptions: the stack trace goes to DebugLogger and, when a log folder path is
 * given, into a new file there, and is then printed to standard error. By default the process then
 * exits; the two-argument constructor can turn that off.
 */
package com.zalteno.app;

import com.zalteno.util.DebugLogger;
import com.zalteno.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppExceptionHandler implements Thread.UncaughtExceptionHandler{
	private static final String TAG=AppExceptionHandler.class.getSimpleName();
	private boolean _exit=true;
	String _serviceLogPage;
	
	public AppExceptionHandler(String aServiceLogPath){
		_serviceLogPage=aServiceLogPath;
	}
	
	public AppExceptionHandler(String aServiceLogPath,boolean aExit){
		_serviceLogPage=aServiceLogPath;
		_exit=aExit;
	}
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		
		DebugLogger.println(TAG,"[uncaughtException] "+Util.getStackTrace(ex));
		
		if(_serviceLogPage!=null){
			String file_name;
			// Names the file with fourteen digits from year to second plus ".log", so two crashes
			// in the same second write to the same file.
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			file_name=df.format(new Date()) + ".log";
			
			File service_log_folder= new File(_serviceLogPage);
	        if (!service_log_folder.exists())
	        	service_log_folder.mkdir();
	        File file_path = new File(service_log_folder,file_name);
	        
	        if (!file_path.exists()) {
	        	try {
					file_path.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
	        
		    PrintStream ps;
			try {
				// PrintStream creates the file if it is missing and truncates it otherwise, so the
				// createNewFile result above does not matter.
				ps = new PrintStream(file_path);
				ex.printStackTrace(ps);
				ps.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		ex.printStackTrace();
		if(_exit)
			System.exit(0);
	}

}
