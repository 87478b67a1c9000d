/*
 * Static file and image helpers that JPEG-encode an image file, load a bitmap, label how long ago
 * a timestamp was, create a timestamped JPEG temp file on external storage, and read a whole file
 * into a byte array. Failures in the encoding and file-creation helpers are caught and give null,
 * with a toast for the latter.
 */
package com.obnotra.apps.wepeers.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

public class FileHelper {
	
	/**
	 * Decodes the file and re-encodes it as JPEG at quality 95, recycling the bitmap afterwards;
	 * an undecodable path or any other exception yields null.
	 */
	public static byte[] decodeToPNG(String filePath) {
		byte[] b = null;
		
		try {
		BitmapFactory.Options options=new BitmapFactory.Options();
		Bitmap preview_bitmap=BitmapFactory.decodeFile(filePath,options);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
		    preview_bitmap.compress(Bitmap.CompressFormat.JPEG, 95, baos);
		    b = baos.toByteArray();
		 
		 preview_bitmap.recycle();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return b;
	}
	/*
	 * Converting File to Bitmap
	 */
	public static Bitmap FileToBitmap(String filePath) {
		
		// The path must decode to an image, since compress is called on the result with no null
		// check.
		BitmapFactory.Options options=new BitmapFactory.Options();
		Bitmap preview_bitmap=BitmapFactory.decodeFile(filePath,options);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    preview_bitmap.compress(Bitmap.CompressFormat.JPEG, 95, baos);
		    
		    
		return preview_bitmap;
	}
	
	/*
	 * Different in current time and past time
	 */
	public static String DateDiff(long time){
		// Labels the gap between now and a millisecond epoch time using the largest nonzero unit.
		// Weeks are 7 days, months are 4 weeks and years are 12 such months, that is 336 days.
		String rs="";
		
		Calendar cal = GregorianCalendar.getInstance();
		cal.setTime(new Date());
		cal.add(Calendar.DAY_OF_YEAR, 0);

		long kq =  cal.getTime().getTime() - time;
		
		long diffInSecond=TimeUnit.MILLISECONDS.toSeconds(kq);
		
		long diffInMinute=diffInSecond/60;
		
		long diffinHour= diffInMinute/60;
		
		long diffinDay= diffinHour/24;
		
		long diffinWeek= diffinDay/7;
		
		long diffinMonth= diffinWeek/4;
		
		long diffinYear= diffinMonth/12;
		// One second or less, including times in the future, gives "Just now". For example, 90
		// minutes gives hour 1 and day 0, so "An hour ago", and exactly 1 day gives "Yesterday".
		if(diffInMinute==0){
			if(diffInSecond>1){
				rs=diffInSecond + " seconds ago";
			}else{
				rs="Just now";
			}
		}else{
			if(diffinHour ==0){
				if(diffInMinute > 1){
					rs=diffInMinute + " mins ago";
				}else{
					rs= "1 minute ago";
				}
			}else{
				if(diffinDay==0){
					if(diffinHour>1){
						rs=diffinHour + " hours ago";
					}else{
						rs="An hour ago";
					}
				}else{
					if(diffinWeek==0){
						if(diffinDay>1){
							rs=diffinDay + " days ago";
						}else{
							rs="Yesterday";
						}
					}else{
						if(diffinMonth==0){
							if(diffinWeek>1){
								rs=diffinWeek + " weeks ago";
							}else{
								rs="Last week";
							}
						}else{
							if(diffinYear==0){
								if(diffinMonth>1){
									rs=diffinMonth + " months ago";
								}else{
									rs="Last month";
								}
							}else{
								if(diffinYear>1){
									rs=diffinYear + " years ago";
								}else{
									rs="Last year";
								}
							}
						}
					}
				}
			}
		}
		return rs;
	}
	
	public static File createFile(Context context) {

		// createTempFile appends a generated number between this prefix and the .jpg suffix, so
		// names stay unique within the same second.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "cruisecoundown" + timeStamp;
        
		File image = null;
		File storageDir = null;
		boolean chk = true;
		try {
		storageDir= new File(Environment.getExternalStorageDirectory(),
	                "/cruisecoundown/");
		Log.e("Save file in: ",
				"unable to write on the sd card "+ "" +"getExternalStorageDirectory");

        } catch (Exception e) {
			
			chk = false;
			Toast.makeText(context, "unable to write on the sd card " + 1,
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
        }
		try {
			// If the directory step failed, image stays null. Errors from mkdirs are only printed,
			// so a missing directory makes createTempFile fail, which shows the toast and returns
			// null.
			if (chk) {
				// Create a name for the saved image
				try {
					storageDir.mkdirs();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				image = File.createTempFile(
							imageFileName, /* prefix */
							".jpg", /* suffix */
							storageDir /* directory */
					);
			}
		} catch (Exception e) {
			Toast.makeText(context, "unable to write on the sd card " + "",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		return image;
	}
	
	public static byte[] read(File file) throws IOException {

	    // Sizes the buffer from file.length() cast to int and fills it with a single read. An
	    // IOException is thrown only when that read reports end of stream, and the stream is
	    // always closed, with close errors ignored.
	    byte[] buffer = new byte[(int) file.length()];
	    InputStream ios = null;
	    try {
	        ios = new FileInputStream(file);
	        if (ios.read(buffer) == -1) {
	            throw new IOException(
	                    "EOF reached while trying to read the whole file");
	        }
	    } finally {
	        try {
	            if (ios != null)
	                ios.close();
	        } catch (IOException e) {
	        }
	    }

	    return buffer;
	}
}
