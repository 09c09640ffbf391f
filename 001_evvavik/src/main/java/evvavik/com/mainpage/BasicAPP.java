/*
 * Holds static screen-coordinate tables and three AudioManager helpers. Most tables have two
 * entries in the outer index, one per layout variant, so callers pick a variant once and index
 * into every table with it. The audio helpers each fetch the AudioManager from the given Context
 * on every call and keep no state.
 */
package evvavik.com.mainpage;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

public class BasicAPP {

    public static final int dialogWidth = 400;

    /**
     * Each variant holds five x,y points spaced evenly. Variant 0 steps 92 along x (20, 112, 204,
     * 296, 388) at y 92. Variant 1 steps 78 along y (87 to 399) at x 4.
     */
    public static final int [][][] functionPos ={{{20,92},{112,92},{204,92},{296,92},{388,92}}
                                         ,{{4,87},{4,165},{4,243},{4,321},{4,399}}};

    /**
     * Same spacing as functionPos. Variant 0 sits on the row y 721 and variant 1 on the column x
     * 714.
     */
    public static final int [][][] mainPos ={{{20,721},{112,721},{204,721},{296,721},{388,721}}
                                      ,{{714,87},{714,165},{714,243},{714,321},{714,399}}};

    public static final byte [][] code ={ {0x02,(byte)0xB3,0x02,(byte)0x01,0x00,0x00,0x00,0x00}
                                  ,{0x42,0x47,0x72,0x76}};
    public static final byte [][] codeIC16 ={ {0x02,(byte)0xB3,0x02,(byte)0x01,0x00,0x00,0x00,0x00}
                                  ,{0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00}};
    /**
     * Indexed as [variant][count][slot], and row n lists exactly n rectangles of four ints. For
     * example, [1][5] has five rectangles. Rows 0 to 3 are empty, so any count below 4 yields no
     * positions.
     */
    public static final int [][][][] mainViewPos={ {{}
                                            ,{}
                                            ,{}
                                            ,{}
                                            ,{{148,248,184,160} , {36,542,112,96},  {184,542,112,96},  {332,542,112,96}}
                                            ,{{148,248,184,160} ,{108,446,112,96},  {256,446,112,96},  {108,580,112,96} ,{256,580,112,96}}
                                            ,{{85,235,112,96}   ,{282,235,112,96},   {85,394,112,96},   {282,394,112,96},  {85,553,112,96}, {282,553,112,96}}
                                          }
                                          ,{{}
                                            ,{}
                                            ,{}
                                            ,{}
                                            ,{{308,136,184,160} ,{182,360,112,96},  {340,360,112,96},  {498,360,112,96}}
                                            ,{{308,136,184,160} ,{138,360,112,96},  {274,360,112,96},  {410,360,112,96},  {546,360,112,96}}
                                            ,{{152,142,112,96} ,{335,142,112,96},   {518,142,112,96},   {152,292,112,96},  {335,292,112,96}, {518,292,112,96}}
                                          }
                                        };

    /**
     * Five 60x60 squares per variant, each starting 60 px after the previous one along x: 165,
     * 225, …, 405 in variant 0.
     */
    public static final int [][][] trendPos={  {{165,650,60,60},{225,650,60,60},{285,650,60,60},{345,650,60,60},{405,650,60,60}}
                                        ,{{395,410,60,60},{455,410,60,60},{515,410,60,60},{575,410,60,60},{635,410,60,60}}
                                    };
    //icon
    public static final int [][] userIcon = {{0,19,38,46}
                                        ,{90,13,38,46}};

    public static final int [][] timePOS = {{475,67},{705,57}};
    public static final int [][] datePOS = {{475,33},{705,28}};
    public static final int [][] logoPOS = {{150,78},{320,67}};
    public static final int [][] namePOS = {{38,15,99,78},{128,10,157,67}};
    public static final int [][] hospitalPOS = {{350,600,90,100},{125,300,90,100}};
    public static final int [][] walgreensPOS = {{0,730,200,65},{60,300,200,65}};
    public static final int [][] walgreensLogoPOS = {{130,640,220,49},{50,320,220,49}};
    public static final int [][] versionPOS = {{470,790},{790,470}};
    public static final int [][] titlePOS = {{47,115},{49,110}};

    public static final int [] titleImg ={91,68};
    public static final int [] userImg ={45,60};

    /**
     * Not final, so any code can reassign this shared value at run time.
     */
    public static String HOSPITAL_URL ="https://healthcare.example";

    /**
     * Changes the music stream only when its current volume is exactly 14. It then sets it to
     * ProductRef.MediaVolume, and at any other level the stream is left untouched.
     */
    public static void RestoreStreamVolume(Activity activity){
        AudioManager audioManager = (AudioManager)activity.getSystemService( Context.AUDIO_SERVICE );
        if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)==14)
            audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, ProductRef.MediaVolume, 8);
    }

    /**
     * Mutes the ring stream. Undoing this is RestoreRingVolume's job.
     */
    public static void SetRingMute(Context activity){
        AudioManager audioManager = (AudioManager)activity.getSystemService( Context.AUDIO_SERVICE );
        audioManager.setStreamMute(AudioManager.STREAM_RING, true);
    }

    /**
     * Unmutes the ring stream only when the notification stream volume is non-zero. With
     * notifications at 0, a ring muted by SetRingMute stays muted.
     */
    public static void RestoreRingVolume(Context activity){
        AudioManager audioManager = (AudioManager)activity.getSystemService( Context.AUDIO_SERVICE );
        if(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)!=0)
            audioManager.setStreamMute(AudioManager.STREAM_RING, false);
    }
}
