/*
 * Decodes drawable resources as RGB_565 bitmaps and stretches them to an exact width and height.
 * Each axis is scaled on its own, so the aspect ratio can change. The cached variant keeps soft
 * references keyed by resource id, so the garbage collector can reclaim entries under memory
 * pressure. Both loaders are synchronized because they write the shared static bitmap field.
 */
package evvavik.ou21010518;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class AsyncBitmapLoader {
    
    /**
     * Keys are resource ids only, and the requested size is not part of the key.
     */
    private static Map<Integer, SoftReference<Bitmap>> imageCache = new HashMap<Integer, SoftReference<Bitmap>>();
    private  static InputStream is ;
    private  static BitmapFactory.Options opt = new BitmapFactory.Options();
    private static Bitmap bitmap;
    public AsyncBitmapLoader() {
        
    }
    public static void clearBuffer(){
    	imageCache.clear();
    }
    /**
     * Decodes with its own local options, so the shared opt below is left untouched. Example: a
     * 200×100 resource asked for at 100×100 is scaled by 0.5 on x and 1.0 on y.
     */
    public static synchronized Bitmap loadZoomDrawable( final Context con, final Integer id , final int mWidth , final int mHeight) {
      
            
    		BitmapFactory.Options opt = new BitmapFactory.Options();
    		opt.inPreferredConfig = Bitmap.Config.RGB_565; 

    		bitmap = BitmapFactory.decodeResource(con.getResources(), id, opt);
    		float mLength = bitmap.getWidth();
    		float mScaleWidth = ((float)mWidth) / mLength;
    		float mScaleHeight = ((float)mHeight) / bitmap.getHeight();
    		Matrix matrix = new Matrix();
    		matrix.postScale(mScaleWidth, mScaleHeight);
    		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    		
    		return bitmap;
    }
    
    public static synchronized Bitmap loadZoomDrawableByCatch( final Context con, final Integer id , final int mWidth , final int mHeight) {
    	
        // On a hit whose soft reference is still live, the method returns the bitmap at whatever
        // size it was first cached with. A cleared reference falls through to a fresh decode.
        if (imageCache == null || imageCache.isEmpty()){
        }else if (imageCache.containsKey(id)) {
            SoftReference<Bitmap> bitmap = imageCache.get(id);
            if (bitmap.get() != null) {
                return bitmap.get(); 
            }
        }

        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
		is = con.getResources().openRawResource(id);
        try {
            bitmap = BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
		float mLength = bitmap.getWidth();
		float mScaleWidth = ((float)mWidth) / mLength;
		float mScaleHeight = ((float)mHeight) / bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(mScaleWidth, mScaleHeight);
		// Passing true asks for filtered scaling. The scaled copy, not the decoded original, is
		// what gets cached.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		imageCache.put(id, new SoftReference<Bitmap>(bitmap));
    	return bitmap;
    }
    
}
