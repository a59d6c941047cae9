package com.solrizo.naviapps.progorod;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

//----------------------------------------------------------------------------------

public class LogcatReader extends Thread 
{
	// единственный экземпляр
	private static LogcatReader instance = null;

	// системный тэг
	private String tag;
	
	// процесс
    private Process process = null;
    
    // признак работы чтения из процесса
    private boolean running = false;

    // команда, параметры
    private String[] command;
    
    // файл для записи отладки
    private File logFile;

	//----------------------------------------------------------------------------------
	
	// запись ошибки с исключением
	private void logError( String message, Throwable e ) 
	{
		writeLog( Log.ERROR, message +":"+ e.toString() );
	}
	
	// вынесено в ф-цию для потока
	private void writeLog( int mode, String message )
	{
		Log.println( mode, tag, message );
	}
	
	//----------------------------------------------------------------------------------
	
	// конструктор для создания нужной конфигурации чтений, уровень отладки по умолчанию выставлен
	private LogcatReader( String path, String logName, String tag )
	{
		// запомним тэг
		this.tag = tag;
		
		// задаем параметры
		command = new String[] 
		{ 
			"logcat",
			"-v",
			"time",
			"System.err:V AndroidRuntime:V CrashAnrDetector:V libc:V DEBUG:V IabHelper:V dalvikvm:V "+ this.tag +":V *:S"
		}; 

		// файл лога
		logFile = new File( path.concat( "/"+ logName ).concat( "/"+ logName +".log" ) );
		
		// Only one previous log is kept: an older .0.log is deleted and the current log takes its
		// name.
		if( logFile.exists() )
		{
			// сохраним предыдущий лог как .0.log
			File bak = new File( path.concat( "/"+ logName ).concat( "/"+ logName +".0.log" ) );
			if( bak.exists() )
				bak.delete();
			
			logFile.renameTo( bak );
		}

		// если все ок, то разрешаем запуск потока
		try 
		{
			if( !logFile.exists() )
			{
				// Creates the logName directory under path, which holds the log file.
				logFile.getParentFile().mkdirs(); // поскольку мы получаем путь с файлом
				logFile.createNewFile(); 
			}
			
			// Set only after the file exists; otherwise start() discards the instance and no
			// thread runs.
			running = true;
		} 
		catch( Exception e )
		{
			logError( "Error creating logcat reader", e );
		}
	}
	
	//----------------------------------------------------------------------------------
	
	// остановить логгинг и поток
	public static void stopLogging()
	{
		if( instance != null )
		{
			try
			{
				// Waits before killing logcat, so lines already in the pipe have time to reach the
				// file.
				Thread.sleep( 500L );
			}
			catch( Exception e ) {}
			
			// Clears running and destroys logcat, which ends the blocking readLine in run().
			instance.killProcess();
			Log.println( Log.INFO, instance.tag, "Stopping logcat thread." );
			
			try
			{
				instance.join( 500L );
			}
			catch( Exception e ) {}
			
			// если поток не завершился, останавливаем принудительно
			if( instance.isAlive() )
			{
				Log.println( Log.INFO, instance.tag, "Killing logcat thread." );
				try
				{
					// Last resort after waiting 500 ms; any exception it throws is ignored.
					instance.stop();
				}
				catch( Exception e ) {}
			}
			
			instance = null;
		}
	}
	
	// инициировать хранилище для сброса логгов
	public static void start( String path, String logName, String tag )
	{
		// если еще не запущено, запускаем логгинг
		if( instance == null )
		{
			// Ignored while an instance exists, so only one reader thread runs at a time.
			instance = new LogcatReader( path, logName, tag );
			
			// если запущено то запускаем поток
			if( instance.running )
			{
				instance.setPriority( Thread.MIN_PRIORITY );
				instance.start();
			}
			else
				instance = null;
		}
	}
	
	// остановка процесса
	private void killProcess() 
	{
		running = false;

		if( process != null ) 
		{
			try
			{
				process.destroy();
			}
			catch( Exception e ) {}
			
			process = null;
		}
	}
	
	// поток для сброса логгов АПИ в файл
	@Override
	public void run() 
	{
		// создаем ссылки на читалки + запускаем бесконечное чтение
		
		// лог поток
	    RandomAccessFile fos = null;
		
	    // поток обработки
	    BufferedReader reader = null;
	    
	    // запускаем процес
	    try
	    {
	    	process = Runtime.getRuntime().exec( command );
	    }
	    catch( Exception e ) 
		{ 
	    	logError( "Can't start "+ command[0], e ); 
	    	return; 
	    }
	    
	    // обрабатываем запись логов
		try 
		{
			// создаем поток записи
			fos = new RandomAccessFile( logFile, "rw" );
			
			// разделитель строк
			String lineSeparator = System.getProperty( "line.separator" );

			// читаем вывод процесса построчно
			reader = new BufferedReader( new InputStreamReader( process.getInputStream(), "UTF-8" ), 8192 );
			String read = null;
			// Ends when killProcess clears running or logcat's output closes.
			while( running && (read = reader.readLine()) != null ) 
			{
				// пишем строку и перевод строки
				fos.write( read.getBytes( "UTF-8" ) );
				fos.writeBytes( lineSeparator );
			}
		} 
		catch( Exception e ) 
		{ 
			logError( "Error reading from process "+ command[0], e ); 
		} 
	    finally 
		{
	    	if( reader != null ) 
			{ 
	    		try {
	    			reader.close();
	    		} 
	    		catch( Exception e ) {}
	    	}

	    	// умереть окончательно
	    	killProcess();
	    	
	    	// погасить
	    	if( fos != null )
	    		try { fos.close(); } catch( Exception e ) {}
	    }
    }
}
