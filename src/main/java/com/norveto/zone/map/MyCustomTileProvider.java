/*
 * Supplies map tiles that each show a bordered square labelled with the tile's x, y coordinates
 * and zoom. The constructor draws the border once into a shared bitmap. Each getTile call copies
 * that bitmap and draws the labels on the copy. It then writes the result as a PNG file under
 * AEE_GOOGLE_MAP and reads that file back to build the Tile bytes.
 */
package com.norveto.zone.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.norveto.zone.constants.AeeConstants;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class MyCustomTileProvider implements TileProvider {
    private static final int TILE_SIZE_DP = 256;
    private Bitmap mBorderTile;
    private float mScaleFactor;

    public MyCustomTileProvider(Context context) {
    	
        // Tile side in pixels is 256 times this factor; at a display density of 2.0 it is 307.2,
        // truncated to 307 wherever an int size is needed.
        mScaleFactor = context.getResources().getDisplayMetrics().density * 0.6f;
        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        mBorderTile = Bitmap.createBitmap((int) (TILE_SIZE_DP * mScaleFactor), (int) (TILE_SIZE_DP * mScaleFactor),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBorderTile);
        canvas.drawRect(0, 0, TILE_SIZE_DP * mScaleFactor, TILE_SIZE_DP * mScaleFactor, borderPaint);
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        Bitmap bitmap = drawTileCoords(x, y, zoom);
        File target_f = new File(AeeConstants.AEE_GOOGLE_MAP);
		if (!target_f.exists()){
			// mkdir creates only the last directory level of the path.
			target_f.mkdir();
		}
        // The file name joins x then y and leaves out zoom, so tiles with equal x and y at
        // different zooms reuse one file.
        File file = new File(AeeConstants.AEE_GOOGLE_MAP+"/"+x+""+y+".png");
		
		  try {
			  FileOutputStream outStream =  new FileOutputStream(file);
			  // PNG is lossless, so the quality argument of 90 does not change the output.
			  bitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream);
			  outStream.flush();
			  outStream.close();
		  } catch (Exception e) { e.printStackTrace(); }
        
        // Read the written PNG back as the tile's byte data
        byte[] data = null;
		try {
			 ByteArrayOutputStream outStream = new  ByteArrayOutputStream(1024); 
			 byte b[] = new byte[1024]; 
			 FileInputStream inStream = new FileInputStream(file); 
			int c; 
			while ((c = inStream.read(b)) != -1) 
				outStream.write(b, 0, c); 
			inStream.close(); outStream.close(); 
			data = outStream.toByteArray(); 
		}catch (Exception e) { e.printStackTrace(); }
        // If writing or reading throws, the exception is only printed, and data stays null when
        // the read-back fails.
        return new Tile((int) (TILE_SIZE_DP * mScaleFactor), (int) (TILE_SIZE_DP * mScaleFactor), data);
    }

    private Bitmap drawTileCoords(int x, int y, int zoom) {
        Bitmap copy;
        // The lock makes concurrent getTile calls copy the shared border bitmap one at a time;
        // each caller then draws on its own mutable copy.
        synchronized (mBorderTile) {
            copy = mBorderTile.copy(Bitmap.Config.ARGB_8888, true);
        }
        Canvas canvas = new Canvas(copy);
        String tileCoords = "(" + x + ", " + y + ")";
        String tileZoom = "zoom = " + zoom;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * mScaleFactor);
        // Text is centred horizontally, with the coordinates on the vertical middle and the zoom
        // line at two thirds of the tile height.
        canvas.drawText(tileCoords, TILE_SIZE_DP * mScaleFactor / 2,
                TILE_SIZE_DP * mScaleFactor / 2, textPaint);
        canvas.drawText(tileZoom, TILE_SIZE_DP * mScaleFactor / 2,
                2 * TILE_SIZE_DP * mScaleFactor / 3, textPaint);
        return copy;
    }
}
