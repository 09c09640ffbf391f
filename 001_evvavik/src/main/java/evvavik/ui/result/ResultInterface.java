/*
 * Declares the layout tables and drawing calls shared by the result pages. Interface fields are
 * static and final, so each POS array is a single shared object whose contents implementations
 * overwrite. Each Pos table holds design-unit values with one row per layout, 0 or 1. Pages set up
 * with POSInit, then paintInit, then draw with doDraw.
 */
package evvavik.ui.result;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;

public interface ResultInterface
{
          int drawCount = 0;

          int txtSize = 250;
          int txtdateSize = 30;

          //-------------------------------------------------------
          //                   Init Position info
          //-------------------------------------------------------
          int[]   mainMeasurePOS = new int[4];
          /**
           * Pixel values written by POSInit; final fixes only the array reference, so any page's
           * POSInit changes what every page reads.
           */
          int[]   resutlPOS      = new int[2];
          int[]   resutlPOS2     = new int[2];
          int[]   resutlUnitPOS  = new int[2];
          int[]   typeIconPOS    = new int[4];
          int[]   smsIconPOS     = new int[4];
          int[]   emailIconPOS   = new int[4];
          int[]   resutlSmPOS    = new int[2];
          int[]   resultBg1      = new int[2];
          int[]   resultBg2      = new int[2];
          int[]   line           = new int[2];
          int[]   datePOS        = new int[2];
          int[]   timePOS        = new int[2];
          int[]   heartPOS      = new int[4];
          int[]   gaugeHgPOS     = new int[4];
          int[]   uidPOS          = new int[2];

          int[][]     resutlPos = {
                  {465,455},
                  {600,320}
          };
          int[][]     resutlUnitPos = {
                  {470,730},
                  {690,270}
          };

          /**
           * Four-value rows are x, y, width, height; POSInit scales x and width by w, and y and
           * height by h.
           */
          final static   int[][] typeIconPos = {
                  {16,192,60,55},
                  {108,88,60,55}
          };

          final static   int[][] emailIconPos = {
                  {130,650,45,45},
                  {240,410,45,45}
          };

          final static   int[][] smsIconPos = {
                  {180,650,45,45},
                  {290,410,45,45}
          };

          /**
           * Rows are centre x, centre y, width, height; KsResult scales the size by the smaller
           * factor and centres the box on the point.
           */
          int[][]   mainMeasurPos = {
                  {240,440,184,160},
                  {400,280,184,160}
          };

          int[][]  resutlSmPos = {
                  {30,350},
                  {120,250}
          };

          final   int[][] resultBg1_default = {
                  {55,172},
                  {162,72}
          };
          /**
           * Bottom-right corner of the grid background, paired with a top-left corner from
           * resultBg1_default.
           */
          final   int[][] resultBg2_default = {
                  {480,558},
                  {710,308}
          };
          /**
           * The second value is the height of the strip drawn under the grid.
           */
          final   int[][] line_default = {
                  {383,6},
                  {433,6}
          };

          int[][] datePos = {
                  {160,600},
                  {270,350}
          };

          int[][] timePos = {
                  {160,630},
                  {270,380}
          };

          final int[][] heartPos = {
                  {140, 650, 45, 45},
                  {250, 410, 45, 45}
          };

          int[][] gaugeHgPos = {
                  {28,172,51,542},
                  {137,72,54,404}
          };

          final int[][] uidPos = {
                  {350,620},
                  {520,370}
          };

          /**
           * Fills the shared position arrays for a layout index and horizontal and vertical scale
           * factors.
           */
          void    POSInit(int orientation, float w, float h, int mode);
          void    paintInit(Typeface tf);
          void    doDraw (Canvas canvas,boolean drawIconOnly);
          /**
           * Button rectangles; ResultPage returns null for each, so callers must handle null.
           */
          Rect avgBtnRccts();
          Rect Btn2Rccts();
          Rect Btn3Rccts();
          Rect Btn1Rccts();


}
