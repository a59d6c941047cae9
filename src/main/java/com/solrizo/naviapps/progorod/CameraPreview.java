package com.solrizo.naviapps.progorod;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

//----------------------------------------------------------------------------------

// класс окна для показа превью камеры
// по вызовам колбеков этого окна производим запуск, паузу и останов приема изображения с камеры
public class CameraPreview extends SurfaceView 
	implements SurfaceHolder.Callback
{
    //----------------------------------------------------------------------------------

	// активность в которой находится окно
	private BaseMapActivity 	activity;
	
	// ссылка на дескриптор окна отображения видоса с камеры
	private SurfaceHolder 		surfaceHolder;
	
	// ссылка на экземпляр камеры
	private Camera 				camera;
	
	// признак, запущен ли процесс показа видоса с камеры на экране
	private boolean 			previewRunning = false;
	
	// размеры окна отображения видоса с камеры
	int previewWidth = 0;
	int previewHeight = 0;
	
	// использовать захват буфера с видео
	boolean useBufferCapture = false;
	
	// ссылка на внутренние функции обработки видоса
	private Method setPreviewCallbackWithBufferMethod = null;
	private Method addCallbackBufferMethod = null;
	
	// конструктор
	protected CameraPreview( BaseMapActivity activity ) 
	{
		super( activity );
		
		// запомним активность
		this.activity = activity;
		
		// получим хендлер окна и зарегим для него обработчик
		surfaceHolder = getHolder();
		surfaceHolder.addCallback( this );
		
		// укажем, что это окно аппаратных видосов-картинок
		surfaceHolder.setType( SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS );

		// запросим способ вызова обработчиков
		initSetPreviewCallbackWithBufferMethod();
		initAddCallbackBufferMethod();
		// Buffer capture is used only when both reflected methods were found; otherwise frames
		// come through the plain setPreviewCallback path.
		useBufferCapture = ( addCallbackBufferMethod != null && setPreviewCallbackWithBufferMethod != null );
		
		Log.e( "PROGOROD:AR", "ARPreview: using 2.1+ capturing=" + useBufferCapture );
	}
	
	// находим оптимальное разрешение изображения (с пропорциями, близкими к заданному разрешению)
	private Camera.Size findOptimalPreviewSize( List<Camera.Size> sizes, int w, int h ) 
	{
	    // Aspect ratios may differ by at most this much. For a target of 800x480 (ratio 1.667),
	    // 854x480 (1.779) and 640x480 (1.333) are rejected, and 800x480 is accepted.
	    final double ASPECT_TOLERANCE = 0.05;
	    double targetRatio = (double) w / h;
	    // Both a null list and an empty list give null, and the caller then falls back to the
	    // camera's current preview size.
	    if( sizes == null )
	        return null;

	    Camera.Size optimalSize = null;
	    double minDiff = Double.MAX_VALUE;

	    int targetHeight = h;

	    // ищем по высоте среди размеров с подходящими пропорциями
	    for( Camera.Size size : sizes ) 
	    {
	        double ratio = (double) size.width / size.height;
	        
	        if( Math.abs( ratio - targetRatio ) > ASPECT_TOLERANCE )
	            continue;
	        
	        // Strict comparison keeps the first of several sizes with equal height distance.
	        if( Math.abs( size.height - targetHeight ) < minDiff ) 
	        {
	            optimalSize = size;
	            minDiff = Math.abs( size.height - targetHeight );
	        }
	    }

	    // если не нашли, то выбираем по минимальной разнице высоты без учета пропорций
	    if( optimalSize == null ) 
	    {
	        // Second pass ignores aspect ratio, so any non-empty list yields a size.
	        minDiff = Double.MAX_VALUE;
	        for( Camera.Size size : sizes ) 
	        {
	            if( Math.abs( size.height - targetHeight ) < minDiff ) 
	            {
	                optimalSize = size;
	                minDiff = Math.abs( size.height - targetHeight );
	            }
	        }
	    }
	    return optimalSize;
	}
	
	//----------------------------------------------------------------------------------

	private void stopPreview() 
	{
	    Log.e( "PROGOROD:AR", "stopPreview() enter" );
	    if( camera != null ) 
	    {
	        // The callback is cleared before stopping and releasing, so frames stop being
	        // delivered to it before the camera goes away.
	        if( useBufferCapture )
	        	setPreviewCallbackWithBuffer( null );
	        else
	            camera.setPreviewCallback( null );
	        camera.stopPreview();
	        camera.release();
	    }
	    // Cleared even when there is no camera, so a later start begins from a stopped state.
	    previewRunning = false;
	    
	    Log.e( "PROGOROD:AR", "stopPreview() leave" );
	}
	
	final void addCallbackBuffer( byte[] buffer )
	{
	    // Without the reflected method this does nothing, and invocation errors are only logged.
	    // Each buffer is handed to the camera to be filled with one frame.
	    if( addCallbackBufferMethod != null ) 
	    {
	        Object[] args = new Object[1];
	        args[0] = buffer;
	        try 
	        {
	            addCallbackBufferMethod.invoke( camera, args );
	        } catch( Exception e ) 
	        {
	            Log.e( "PROGOROD:AR", "addCallbackBuffer failed: " + e.toString() );
	        }
	    }
	}
	
	// включить превью
	private void startPreview() 
	{
	    Log.e( "PROGOROD:AR", "startPreview() enter: m_isRunningPreview="+ previewRunning );
	    // Repeated calls do nothing while running. The flag is set only when a camera exists.
	    if( !previewRunning ) 
	    {
	        if( camera != null ) 
	        {
	            camera.startPreview();
	            previewRunning = true;
	        }
	        Log.e( "PROGOROD:AR", "startPreview() leave: m_isRunningPreview="+ previewRunning );
	    }
	}

	// остановить превью
	private void pausePreview() 
	{
	    Log.e( "PROGOROD:AR", "pausePreview() enter: m_isRunningPreview="+ previewRunning );
	    // Stops the hardware preview but keeps the camera open, unlike stopPreview.
	    if( previewRunning ) 
	    {
	        if( camera != null ) 
	        	camera.stopPreview();
	        	
	        previewRunning = false;
	    }
        Log.e( "PROGOROD:AR", "pausePreview() leave: m_isRunningPreview="+ previewRunning );
	}	
	
	//----------------------------------------------------------------------------------

    @Override
	protected void onDraw( Canvas canvas )
    {
		// no-op -- camera preview provided by hardware
    }
    
	//----------------------------------------------------------------------------------

    // создание обратного вызова получения изображения
	private Camera.PreviewCallback createPreviewCallback() 
	{
		// A new callback object is created on every surface change.
		return( new ArPreviewCallback( this ) );
	}
	
	private void initAddCallbackBufferMethod() 
	{
	    try 
	    {
	        // Methods are found by name through reflection, so this class still loads where they
	        // do not exist. The first method with a matching name wins.
	        Class<?> cameraClass = Class.forName( "android.hardware.Camera" );
	        Method methods[] = cameraClass.getMethods();
	        for( int i = 0 ; i < methods.length ; i++ ) 
	        {
	            if( methods[i].getName().compareTo( "addCallbackBuffer" ) == 0 ) 
	            {
	                addCallbackBufferMethod = methods[i];
	                break;
	            }
	        }
	        
	        if( addCallbackBufferMethod == null )
	        	Log.e( "PROGOROD:AR", "addCallbackBuffer: Did not find method" );
	    } catch (Exception e) 
	    {
	        Log.e( "PROGOROD:AR", "Couldn't get class Camera by name: "+ e.toString() );
	    }
	}

	private void initSetPreviewCallbackWithBufferMethod() 
	{
	    try 
	    {
	        Class<?> cameraClass = Class.forName( "android.hardware.Camera" );
	        Method methods[] = cameraClass.getMethods();
	        for( int i = 0 ; i < methods.length ; i++) 
	        {
	            if( methods[i].getName().compareTo( "setPreviewCallbackWithBuffer" ) == 0 ) 
	            {
	                setPreviewCallbackWithBufferMethod = methods[i];
	                break;
	            }
	        }
	        
	        if( setPreviewCallbackWithBufferMethod == null )
	        	Log.e( "PROGOROD:AR", "setPreviewCallbackWithBuffer: Did not find method" );
	    } catch( Exception e ) 
	    {
	        Log.e( "PROGOROD:AR", "Couldn't get class Camera by name: "+ e.toString() );
	    }
	}
	
	// установить обработчик получения буфера с изображением
	private void setPreviewCallbackWithBuffer( Camera.PreviewCallback callback ) 
	{
	    if( setPreviewCallbackWithBufferMethod != null ) 
	    {
	        Object[] args = new Object[1];
	        args[0] = callback;
	        try 
	        {
	            setPreviewCallbackWithBufferMethod.invoke( camera, args );
	            Log.e( "PROGOROD:AR", "setPreviewCallbackWithBuffer: Called method" );
	        } 
	        catch( Exception e ) 
	        {
	            Log.e( "PROGOROD:AR", "setPreviewCallbackWithBuffer failed: " + e.toString() );
	        }
	    }
	}
	
	//----------------------------------------------------------------------------------

	// меняются параметры превью (обработчики) + если меняется разрешение
	@Override
	public void surfaceChanged( SurfaceHolder holder, int format, int w, int h ) 
	{
	    Log.e( "PROGOROD:AR", "surfaceChanged() enter" );
	    if( camera != null ) 
	    {
	    	// просаем текущий размер дисплея + запомним, что там происходит превью
    		int displayWidth = 0, displayHeight = 0;
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics( metrics );
            displayWidth = metrics.widthPixels;
            displayHeight = metrics.heightPixels;
            // Captured before pausing, because pausePreview clears the flag.
            boolean wasRunning = previewRunning;
            
            // останаливаем превью
            pausePreview();
            
            // The preview is always requested in landscape, with the longer side as width. A
            // portrait 480x800 display gives 800x480.
            if( displayWidth >= displayHeight ) 
    	    {
                previewWidth = displayWidth;
                previewHeight = displayHeight;
    	    } else 
    	    {
    	        previewWidth = displayHeight;
    	        previewHeight = displayWidth;
            }
            
            // получим параметры камеры для установки
            Camera.Parameters params = camera.getParameters();
            
            // пробуем установить число кадров в секунду, чтоб поменьше
            try  
            {
            	// A low frame rate is requested. Failure is only logged, and parameters are
            	// re-read afterwards so later changes start from what the camera actually holds.
            	params.setPreviewFrameRate( 10 );
            
            	camera.setParameters( params );
            } 
            catch( Exception e ) 
            {
            	Log.e( "PROGOROD:AR", "Failed to set preview frame rate!" );
            }
            finally 
			{ 
				// после установки заново получим параметры камеры
	            params = camera.getParameters();
			}
		
            // пробуем получить список возможных разможеров изображений, из которых выбираем оптимальный
            try 
            {
 	            // getMethod throws if the method is absent, which lands in the catch below and
 	            // keeps the current preview size.
 	            Method getSupportedPreviewSizes = Camera.Parameters.class.getMethod( "getSupportedPreviewSizes", new Class[] {} );
 	
 	            Camera.Size size = null;
 	            if( getSupportedPreviewSizes != null ) 
 	            {
 	            	Object resp = getSupportedPreviewSizes.invoke( params, (Object[]) null );
 	            	if( (resp != null) && (resp instanceof List<?>) )
 	            	{
 	            		List<Camera.Size> s = (List<Camera.Size>) resp;
 	            		if( s != null )
 	            			size = findOptimalPreviewSize( s, previewWidth, previewHeight );
 	            	}
 	            }
 	            
 	            // No usable list means the camera's current preview size is kept.
 	            if( size == null ) 
 	            	size = params.getPreviewSize();
 	            	
	            Log.e( "PROGOROD:AR", "Optimal preview size is "+ size.width +"x"+ size.height );
	            previewWidth = size.width;
	            previewHeight = size.height;
            } 
            catch( Exception e ) 
            {
                previewWidth = params.getPreviewSize().width;
                previewHeight = params.getPreviewSize().height;
                Log.e( "PROGOROD:AR", "Failed to query preview sizes! Using default "+ previewWidth +"x"+ previewHeight );
            }

            // setters
            params.setPreviewSize( previewWidth, previewHeight );
 
            try 
            {
            	camera.setParameters( params );
            	Log.e( "PROGOROD:AR", "Camera format changed to "+previewWidth +"x"+ previewHeight );
            } 
            catch( Exception e ) 
            {
            	Log.e( "PROGOROD:AR", "Failed to set camera parameters!" );
            }
 
            // getters
            params = camera.getParameters();
            
            previewWidth = params.getPreviewSize().width;
            previewHeight = params.getPreviewSize().height;
            Log.e( "PROGOROD:AR", "Preview size is "+ previewWidth +"x"+ previewHeight );

            // в зависимости от варианта получения изображений
            if( useBufferCapture ) 
            {
                try 
                {
                	// установим колбеки
                	PixelFormat pixelinfo = new PixelFormat();
                	PixelFormat.getPixelFormatInfo( params.getPreviewFormat(), pixelinfo );
                    // Bytes for one frame. 800x480 in a 12-bit format such as NV21 gives
                    // 800*480*12/8 = 576000 bytes.
                    int bufSize = previewWidth * previewHeight * pixelinfo.bitsPerPixel / 8;
                    // Two buffers are queued so one can be filled while the other is being
                    // processed. When no buffer is queued, the camera drops the frame.
                    addCallbackBuffer( new byte[bufSize] );
                    addCallbackBuffer( new byte[bufSize] );
                    setPreviewCallbackWithBuffer( createPreviewCallback() );
                    
                    camera.setPreviewDisplay( surfaceHolder );

                    Log.i( "PROGOROD:AR", "Surface changed ok: "+ previewWidth +"x"+ previewHeight +", "+ bufSize +" bytes" );
                    
                    // если до этого было запущено, то опять пускаем
                    if( wasRunning )
                    	startPreview();
                } 
                catch( Exception e ) 
                {
                    // On failure the preview stays paused even if it was running before.
                    Log.e( "PROGOROD:AR", "Failed to change surface with new methods: " + e.toString() );
                }
            } 
    		else 
    		{
                try 
                {
                    camera.setPreviewCallback( createPreviewCallback() );
                    camera.setPreviewDisplay( surfaceHolder );

                    // если до этого было запущено, то опять пускаем
                    if( wasRunning )
                    	startPreview();
                } 
                catch( IOException e ) 
                {
                    Log.e( "PROGOROD:AR", "Failed to change surface: " + e.toString() );
                }
            }
	    }
	    Log.e( "PROGOROD:AR", "surfaceChanged() leave" );
	}
	
	//----------------------------------------------------------------------------------

	// вызывается при создании окна, захватим камеру (если не удалось то выведем сообщение в лог)
	@Override
	public void surfaceCreated( SurfaceHolder holder ) 
	{
		Log.e( "PROGOROD:AR", "surfaceCreated() enter" );
		
	    try 
	    {
	    	// Camera.open() opens the first back-facing camera and throws if it cannot be opened.
	    	camera = Camera.open();
	    } 
	    catch( Exception e ) 
	    {
	    	camera = null;
	        Log.e( "PROGOROD:AR", "Couldn't open Camera: " + e.toString() );
	    }

	    if( camera != null ) 
	    {
	        Log.e( "PROGOROD:AR", "Camera opened ok." );
	        // Set before the preview is actually started, so the first surfaceChanged sees
	        // wasRunning and starts it after configuring.
	        previewRunning = true;
	    }
	    else
	    	Log.e( "PROGOROD:AR", "Could not open camera." );

		Log.e( "PROGOROD:AR", "surfaceCreated() leave" );
	}
	
	// окно разрушено, останавливаем превью и освобождаем камеру + заглушим ее захват и обработчики
	@Override
	public void surfaceDestroyed( SurfaceHolder holder ) 
	{
	    Log.e( "PROGOROD:AR", "surfaceDestroyed() enter" );

	    // This also releases the camera, so a new surfaceCreated must open it again.
	    stopPreview();
	    
	    Log.e( "PROGOROD:AR", "surfaceDestroyed() leave" );
	}
	
	//----------------------------------------------------------------------------------
}
