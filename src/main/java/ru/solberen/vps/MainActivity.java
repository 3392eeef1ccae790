/*
 * Shows an illustrated book in one custom view. GraphicsView scales a 480 by 760 reference layout
 * to the screen, paints the current page into an offscreen bitmap and copies that bitmap to the
 * canvas. Two shared values drive it: Mode picks which touch rules apply, and NPage picks what
 * DrawPage paints (a title, preface pages, 50 picture pages, their descriptions, a contents grid
 * or an about page). onTouchEvent hit-tests the scaled rectangles, updates Mode and NPage and
 * calls invalidate. Each redraw stores page, mode and the sound option, so the next start resumes
 * there.
 */
package ru.solberen.vps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Activity that holds a single full-screen GraphicsView. Its lifecycle hooks own the click
 * SoundPool and set the MyStop flag.
 */
public class MainActivity extends Activity {

    GraphicsView myview;
    TextView TextView2;
    Button button1;
    EditText Edit;
    ImageView ImageView1;
	private SoundPool Sounds;
	private int S_Click;

    SharedPreferences sPref;
    /**
     * Screen state shared with the inner view. 0 means any touch opens page 1, 1 means browsing
     * pages, 2 means a description is shown, 3 means the contents grid, and 8 means the screen is
     * too small. OnMyButtonClick sets 5, which no touch rule tests.
     */
    byte Mode = 0;
    String NewName="";
    
    /**
     * Set to 1 by onPause, to 2 by onResume and to 0 by each touch-down.
     */
    byte MyStop=0;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // One pool of up to 10 streams on the music stream, owned by this activity instance and
        // released in onDestroy.
        Sounds = new SoundPool(10,AudioManager.STREAM_MUSIC,0);
        S_Click    = Sounds.load(this, R.raw.click,    1);
		// The reference layout is portrait (480 wide, 760 tall), so rotation is locked to match
		// it.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Android only accepts window features before content is set, so this call must come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
                
        myview = new GraphicsView(this);
		setContentView(myview);
        
        button1 = findViewById(R.id.button1);
        Edit = findViewById(R.id.EditText);
        ImageView1 = findViewById(R.id.imageView1);
        TextView2 = findViewById(R.id.textView2);
	}

	@Override
	public void onStart() {
	  super.onStart();
	}
	
	@Override
	public void onStop() {
	  super.onStop();
	}

	@Override
	public void onDestroy() {
	  super.onDestroy();
	  // The pool is released here, so Zv_Sound must not run after destruction.
	  Sounds.release();
	}
	
	@Override
	public void onPause() {
	  super.onPause();
	  MyStop=1;
	}

	@Override
	public void onResume() {
	  super.onResume();
	  if (Mode>=0) MyStop=2;
	}

    /**
     * Copies the edit field's text into NewName, switches the field to plain text input, hides the
     * soft keyboard for that field's window and puts GraphicsView back as the content view. It
     * also sets Mode to 5.
     */
    public void OnMyButtonClick(View v) {
        Mode=5;
        Edit = findViewById(R.id.EditText);
        NewName=Edit.getText().toString();
        Edit.setInputType(InputType.TYPE_CLASS_TEXT);
        
        InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(Edit.getWindowToken(), 0);
        
        setContentView(myview);
	}

	/**
	 * Custom view that does all drawing and input handling. Pages are composed into BMDraw by
	 * DrawPage and the text helpers, then copied to the screen in onDraw.
	 */
	public class GraphicsView extends View {

		boolean Demo=false;
		
		String Version_G="V 1.2S";
        String L_Me="А.Б. Автор";
        String L_Date="24 Декабря, 2022";
        String L_Name="Визиофилософизм";
        String L_Link="www.author-site.example/index.html";
        private Paint  paint;

        /**
         * Each control is a rectangle: a is left, b is top, c is right, d is bottom. The values
         * start in 480 by 760 reference units and are rewritten in screen pixels by RecountXY.
         */
        int aBtnExit= 10,  bBtnExit= 10,   cBtnExit= aBtnExit+60,   dBtnExit= bBtnExit+60;
        int aBtnInfo=400, bBtnInfo=125,    cBtnInfo=aBtnInfo+60,    dBtnInfo=bBtnInfo+60;
        int aBtnClose=aBtnInfo, bBtnClose=bBtnInfo, cBtnClose=aBtnClose+60, dBtnClose=bBtnClose+60;
        int aBtnLeft= 48, bBtnLeft=680,    cBtnLeft=aBtnLeft+60,    dBtnLeft=bBtnLeft+60;
        int aBtnList=156, bBtnList=680,    cBtnList=aBtnList+60,    dBtnList=bBtnList+60; 
        int aBtnStar=264, bBtnStar=680,    cBtnStar=aBtnStar+60,    dBtnStar=bBtnStar+60;
        int aBtnRight=372, bBtnRight=680,  cBtnRight=aBtnRight+60,  dBtnRight=bBtnRight+60; 
        int aPic=45, bPic=150,             cPic=aPic+390,           dPic=bPic+473;
        int aBtnListA=130, bBtnListA=20,   cBtnListA=aBtnListA+220, dBtnListA=bBtnListA+50;
        int aBtnListB=aBtnListA, bBtnListB=690,   cBtnListB=cBtnListA, dBtnListB=bBtnListB+50;

        /**
         * Column spans (X) and row spans (Y) of the 5 by 10 contents grid. Index 0 is a
         * placeholder and is skipped by every loop.
         */
        int[] aBtnListX={0, 45, 130, 215, 300, 385};
        int[] cBtnListX={0, 95, 180, 265, 350, 435};
        int[] bBtnListY={0, 85, 145, 205, 265, 325, 385, 445, 505, 565, 625};
        int[] dBtnListY={0,135, 195, 255, 315, 375, 435, 495, 555, 615, 675};
                    
        /**
         * Rows and link box of the about page. The initial values are replaced in RecountXY by
         * offsets from the scaled picture rectangle.
         */
        int bAbVer=0,bAbDate=0,bAbMe=0,bAbLink1=0,aAbLink3=100,bAbLink3=430,cAbLink3=380,dAbLink3=451;
        int aAbFirma=150,bAbFirma=490,cAbFirma=aAbFirma+60,dAbFirma=bAbFirma+60;
        int aAbIcon=270,bAbIcon=490,cAbIcon=aAbIcon+60,dAbIcon=bAbIcon+60;
        
        Bitmap BMBG,BMButtonExit,BMFirma,BMIcon,BMTitle,BMStar,BMButtonInfo,BMRAbout,BMButtonClose;
        Bitmap BMButtonLeft,BMButtonList,BMButtonStar,BMButtonRight,BMPic,BMButBg,BMButSm;
        Bitmap BMLink1,BMLink2,BMLink3,BMLink4,BMLink5,BMDraw;
        
        /**
         * View size in pixels, taken from the measured size in LoadBitmaps.
         */
        int Wi, Hi;
        
        int x_FlyCard, y_FlyCard, x_FlyFrom, y_FlyFrom, x_FlyTo, y_FlyTo;
        
        float touchX=0, touchY=0;

        /**
         * KKG is the horizontal factor (width / 480), KKV is the vertical factor (height / 760),
         * and KK is the smaller of the two, used so that shapes scale without distortion.
         */
        float KK=1, KKG=1, KKV=1;
        
        /**
         * Top-left corner of the Ok button on the error screen. It is set by DrawError and read by
         * the Mode 8 touch rule.
         */
        int xBtnEr, yBtnEr;

        byte W_L=1;
        
        /**
         * Plays a loaded sound once (priority 1, no loop, normal rate), and only while the sound
         * option is on.
         */
        public void Zv_Sound(int SoundIn) {
            if (O_SoundW==true) {
                float mv = 50;
                Sounds.play(SoundIn, mv, mv, 1, 0, 1);
            }
        }
        
        public GraphicsView(Context context) {
            super(context);
	    }

        /**
         * Reads the background into BMBG.
         */
        public void LoadBG() {
        	BMBG = BitmapFactory.decodeResource(getResources(), R.drawable.bg);
        }

        /**
         * Maps the strings "1" to "50" to the fifty picture resources and decodes the chosen one
         * on every call. Any other string matches no branch and leaves BMPic as it was.
         */
        public void LoadPic(String S) {
        	if (S.equals("1"))  BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs01);
        	if (S.equals("2"))  BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs02);
        	if (S.equals("3"))  BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs03);
        	if (S.equals("4"))  BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs04);
        	if (S.equals("5"))  BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs05);
        	if (S.equals("6"))  BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs06);
        	if (S.equals("7"))  BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs07);
        	if (S.equals("8"))  BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs08);
        	if (S.equals("9"))  BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs09);
        	if (S.equals("10")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs10);
        	if (S.equals("11")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs11);
        	if (S.equals("12")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs12);
        	if (S.equals("13")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs13);
        	if (S.equals("14")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs14);
        	if (S.equals("15")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs15);
        	if (S.equals("16")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs16);
        	if (S.equals("17")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs17);
        	if (S.equals("18")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs18);
        	if (S.equals("19")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs19);
        	if (S.equals("20")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs20);
        	if (S.equals("21")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs21);
        	if (S.equals("22")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs22);
        	if (S.equals("23")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs23);
        	if (S.equals("24")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs24);
        	if (S.equals("25")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs25);
        	if (S.equals("26")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs26);
        	if (S.equals("27")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs27);
        	if (S.equals("28")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs28);
        	if (S.equals("29")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs29);
        	if (S.equals("30")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs30);
        	if (S.equals("31")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs31);
        	if (S.equals("32")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs32);
        	if (S.equals("33")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs33);
        	if (S.equals("34")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs34);
        	if (S.equals("35")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs35);
        	if (S.equals("36")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs36);
        	if (S.equals("37")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs37);
        	if (S.equals("38")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs38);
        	if (S.equals("39")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs39);
        	if (S.equals("40")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs40);
        	if (S.equals("41")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs41);
        	if (S.equals("42")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs42);
        	if (S.equals("43")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs43);
        	if (S.equals("44")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs44);
        	if (S.equals("45")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs45);
        	if (S.equals("46")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs46);
        	if (S.equals("47")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs47);
        	if (S.equals("48")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs48);
        	if (S.equals("49")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs49);
        	if (S.equals("50")) BMPic = BitmapFactory.decodeResource(getResources(), R.drawable.vfs50);
        }

        /**
         * Must run after the view has been measured, because Wi and Hi come from getMeasuredWidth
         * and getMeasuredHeight. That is why onDraw calls it rather than the constructor.
         */
        public void LoadBitmaps() {
    		LoadBG();
            
            BMFirma = BitmapFactory.decodeResource(getResources(), R.drawable.ic_firma);
            BMIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_icon);
            
            BMTitle = BitmapFactory.decodeResource(getResources(), R.drawable.title);
            BMStar = BitmapFactory.decodeResource(getResources(), R.drawable.star);
            BMRAbout = BitmapFactory.decodeResource(getResources(), R.drawable.ramka_about);
            
            BMButtonClose = BitmapFactory.decodeResource(getResources(), R.drawable.btn_close);
            BMButtonExit = BitmapFactory.decodeResource(getResources(), R.drawable.btn_exit);
            BMButtonInfo = BitmapFactory.decodeResource(getResources(), R.drawable.btn_info);
            BMButtonLeft = BitmapFactory.decodeResource(getResources(), R.drawable.btn_left);
            BMButtonList = BitmapFactory.decodeResource(getResources(), R.drawable.btn_list);
            BMButtonRight = BitmapFactory.decodeResource(getResources(), R.drawable.btn_right);
            BMButtonStar = BitmapFactory.decodeResource(getResources(), R.drawable.btn_star);
            BMButBg = BitmapFactory.decodeResource(getResources(), R.drawable.but_bg);
            BMButSm = BitmapFactory.decodeResource(getResources(), R.drawable.but_sm);
            
            Wi = getMeasuredWidth();
            Hi = getMeasuredHeight();
            // Offscreen ARGB bitmap the size of the view. Every page is composed here before being
            // copied to the screen canvas.
            BMDraw= Bitmap.createBitmap(Wi, Hi, Bitmap.Config.ARGB_8888);
            KKG=(float)Wi/480;
            KKV=(float)Hi/760;
            // Example: a 720 by 1280 view gives KKG = 1.5 and KKV ≈ 1.684, so KK = 1.5 and shapes
            // grow by 1.5 in both directions.
            if (KKG>KKV) KK=KKV; else KK=KKG; 
            RecountXY();
            
        	if ((Wi<480) | (Hi<760)) Mode=8;  //Запрет запуска приложения на меньшем разрешении
        }
        
        boolean First=true; //Первая отрисовка: загрузка настроек и картинок
        boolean FirstInMenu=true;
        boolean FirstLinks=false;

        boolean O_SoundW=true;          //Sound on or Sound off
        byte SaveMode;
        /**
         * NPage is the current page. FPic is the first picture page, so preface pages are 1 to
         * FPic-1 (1 to 9), pictures are 10 to 59 and the about page is 60.
         */
        int NPage=0, FPic=10;
    	
       	int SavePage;
        
    	/**
    	 * Reads the preferences file that SaveSettings writes, where every value is stored as a
    	 * string. A missing key returns the empty default and leaves the field unchanged. A
    	 * non-numeric page or mode string makes parseInt or parseByte throw NumberFormatException.
    	 */
    	void LoadSettings() {
    		 sPref = getSharedPreferences("Champions", MODE_PRIVATE);
    		 String Opti = sPref.getString("Sound", "");
    		 
    		 if (Opti.equals("1")) 	O_SoundW=true;
    		 if (Opti.equals("0")) 	O_SoundW=false;
    		 
    		 SavePage=0;
    		 SaveMode=0;
    		 Opti = sPref.getString("SavePage", "");
    		 if ( Opti.equals("")==false) {
    		 	    SavePage=Integer.parseInt(Opti);
    		 }
    		 
    		 Opti = sPref.getString("SaveMode", "");
    		 if ( Opti.equals("")==false) {
    		 	    SaveMode=Byte.parseByte(Opti);
    		 }
       	 	   		 
    		 // A stored error mode restarts on the title page.
    		 if (SaveMode==8) { 
    			 Mode=0;
    			 NPage=0;
    		 }
    	}

    	/**
    	 * Writes the sound flag, page and mode as strings. DrawPage calls this on every redraw, so
    	 * the stored state tracks the last painted page.
    	 */
    	void SaveSettings() {
    		sPref = getSharedPreferences("Champions", MODE_PRIVATE);
    		SharedPreferences.Editor ed = sPref.edit();
    		
    		String Opti;
    		
    		if (O_SoundW==true)  Opti="1";
       	 	else  Opti="0";
    		ed.putString("Sound", Opti);
    			
    		// The error state is not saved: the title is, while Mode stays 8.
    		if (SaveMode==8) {
    			SaveMode=0;
    			SavePage=0;
    		}
    		
    		ed.putString("SavePage", String.valueOf(SavePage));
    		ed.putString("SaveMode", String.valueOf(SaveMode));
    		
    		// commit writes synchronously and blocks the drawing thread until it finishes. Its
    		// boolean result is not checked.
    		ed.commit();
    	}

        /**
         * Scales a reference length by the uniform factor and rounds. Example: with KK = 1.5,
         * P(20) = 30 and P(35) = 53.
         */
        public int P(int x) {
        	return Math.round(x*KK);
        }

	    /**
	     * Scales a left edge by the horizontal factor, then shifts it by half the width left over
	     * when the element is scaled only by KK, which centres it in its stretched slot. Example:
	     * KKG = 2, KK = 1.5, left 10, width 60 gives 20 + 60*0.5/2 = 35. KKTops does the same
	     * vertically.
	     */
	    public int KKLeft (int LLeft, int LWidth) {return (int)((LLeft*KKG)+((LWidth*(KKG-KK))/2));} 
	    public int KKTops (int LTop, int LHeight) {return (int)((LTop*KKV)+((LHeight*(KKV-KK))/2));} 
        
	    /**
	     * Converts every rectangle from reference units to pixels in place. Left and top come from
	     * KKLeft and KKTops, and the size is scaled by KK. Because the fields are overwritten, a
	     * second call would scale them again, so this runs exactly once, from LoadBitmaps.
	     */
	    void RecountXY() {
			int x1, y1, x2, y2;
	    	x1=aBtnExit;  y1=bBtnExit;  x2=cBtnExit;  y2=dBtnExit;  
	    	aBtnExit=KKLeft(x1,x2-x1);  bBtnExit=KKTops(y1,y2-y1);  cBtnExit=(int)(aBtnExit+(KK*(x2-x1)));  dBtnExit=(int)(bBtnExit+(KK*(y2-y1)));
	    	x1=aBtnInfo;  y1=bBtnInfo;  x2=cBtnInfo;  y2=dBtnInfo;  
	    	aBtnInfo=KKLeft(x1,x2-x1);  bBtnInfo=KKTops(y1,y2-y1);  cBtnInfo=(int)(aBtnInfo+(KK*(x2-x1)));  dBtnInfo=(int)(bBtnInfo+(KK*(y2-y1)));
	    	x1=aBtnClose;  y1=bBtnClose;  x2=cBtnClose;  y2=dBtnClose;  
	    	aBtnClose=KKLeft(x1,x2-x1);  bBtnClose=KKTops(y1,y2-y1);  cBtnClose=(int)(aBtnClose+(KK*(x2-x1)));  dBtnClose=(int)(bBtnClose+(KK*(y2-y1)));
	    	x1=aBtnLeft;  y1=bBtnLeft;  x2=cBtnLeft;  y2=dBtnLeft;  
	    	aBtnLeft=KKLeft(x1,x2-x1);  bBtnLeft=KKTops(y1,y2-y1);  cBtnLeft=(int)(aBtnLeft+(KK*(x2-x1)));  dBtnLeft=(int)(bBtnLeft+(KK*(y2-y1)));
	    	x1=aBtnList;  y1=bBtnList;  x2=cBtnList;  y2=dBtnList;  
	    	aBtnList=KKLeft(x1,x2-x1);  bBtnList=KKTops(y1,y2-y1);  cBtnList=(int)(aBtnList+(KK*(x2-x1)));  dBtnList=(int)(bBtnList+(KK*(y2-y1)));
	    	x1=aBtnStar;  y1=bBtnStar;  x2=cBtnStar;  y2=dBtnStar;  
	    	aBtnStar=KKLeft(x1,x2-x1);  bBtnStar=KKTops(y1,y2-y1);  cBtnStar=(int)(aBtnStar+(KK*(x2-x1)));  dBtnStar=(int)(bBtnStar+(KK*(y2-y1)));
	    	x1=aBtnRight;  y1=bBtnRight;  x2=cBtnRight;  y2=dBtnRight;  
	    	aBtnRight=KKLeft(x1,x2-x1);  bBtnRight=KKTops(y1,y2-y1);  cBtnRight=(int)(aBtnRight+(KK*(x2-x1)));  dBtnRight=(int)(bBtnRight+(KK*(y2-y1)));

	    	x1=aPic;  y1=bPic;  x2=cPic;  y2=dPic;  
	    	aPic=KKLeft(x1,x2-x1);  bPic=KKTops(y1,y2-y1);  cPic=(int)(aPic+(KK*(x2-x1)));  dPic=(int)(bPic+(KK*(y2-y1)));

	    	x1=aBtnListA;  y1=bBtnListA;  x2=cBtnListA;  y2=dBtnListA;  
	    	aBtnListA=KKLeft(x1,x2-x1);  bBtnListA=KKTops(y1,y2-y1);  cBtnListA=(int)(aBtnListA+(KK*(x2-x1)));  dBtnListA=(int)(bBtnListA+(KK*(y2-y1)));
	    	x1=aBtnListB;  y1=bBtnListB;  x2=cBtnListB;  y2=dBtnListB;  
	    	aBtnListB=KKLeft(x1,x2-x1);  bBtnListB=KKTops(y1,y2-y1);  cBtnListB=(int)(aBtnListB+(KK*(x2-x1)));  dBtnListB=(int)(bBtnListB+(KK*(y2-y1)));

	    	// Grid columns need only X values and grid rows only Y values. Index 0 is left
	    	// untouched.
	    	for (int i = 1; i <= 5; i++) {
	    		x1=aBtnListX[i];  x2=cBtnListX[i];  
		    	aBtnListX[i]=KKLeft(x1,x2-x1);  cBtnListX[i]=(int)(aBtnListX[i]+(KK*(x2-x1)));  
	    	}
	    	for (int i = 1; i <= 10; i++) {
	    		y1=bBtnListY[i];  y2=dBtnListY[i];  
		    	bBtnListY[i]=KKTops(y1,y2-y1);  dBtnListY[i]=(int)(bBtnListY[i]+(KK*(y2-y1)));  
	    	}

	    	// About-page rows are placed below the already scaled picture top, so this block must
	    	// follow the aPic and bPic conversion above.
	    	bAbVer=bPic+P(100);
	    	bAbDate=bPic+P(160);
	    	bAbMe=bPic+P(220);
	    	bAbLink1=bPic+P(280);
	    	aAbLink3=aPic+P(50);
	    	bAbLink3=bAbLink1-P(20);
	    	cAbLink3=cPic-P(50);
	    	dAbLink3=bAbLink1+P(20);

	    	x1=aAbFirma;  y1=bAbFirma;  x2=cAbFirma;  y2=dAbFirma;  
	    	aAbFirma=KKLeft(x1,x2-x1);  bAbFirma=KKTops(y1,y2-y1);  cAbFirma=(int)(aAbFirma+(KK*(x2-x1)));  dAbFirma=(int)(bAbFirma+(KK*(y2-y1)));
	    	// Keeps the scaled height of the logo, but moves its top to P(140) above the picture's
	    	// bottom edge. The icon below gets the same treatment.
	    	x1=dAbFirma-bAbFirma; bAbFirma=dPic-P(140); dAbFirma=bAbFirma+x1;
	    	x1=aAbIcon;  y1=bAbIcon;  x2=cAbIcon;  y2=dAbIcon;  
	    	aAbIcon=KKLeft(x1,x2-x1);  bAbIcon=KKTops(y1,y2-y1);  cAbIcon=(int)(aAbIcon+(KK*(x2-x1)));  dAbIcon=(int)(bAbIcon+(KK*(y2-y1)));
	    	x1=dAbIcon-bAbIcon; bAbIcon=dPic-P(140); dAbIcon=bAbIcon+x1;

	    }
        
        /**
         * Draws one line of bold, antialiased text into BMIn and returns the same bitmap. For Kak
         * 1 to 3, the bounds height is added to y because drawText takes a baseline, so y acts as
         * the text's top. This method replaces the shared paint field on each call.
         */
        public Bitmap MyWrite(Bitmap BMIn, String S, int Size, int MyColor, int x1, int x2, int y, byte Kak) {
    		//Kak=1 выравнивание по центру
    		//Kak=2 выравнивание по левой границе
    		//Kak=3 выравнивание по правой границе
    		//Kak=4 выравнивание по центру с учетом только Y
    		//Kak=5 выравнивание по левой границе с учетом только Y
    		//Kak=6 выравнивание по правой границе с учетом только Y
    		Canvas c = new Canvas(BMIn); //обработчик (настройка) на место рисования
    		paint = new Paint(); //Инструмент рисовальщика
    		paint.setAntiAlias(true); //Парраметры пера(краска, высота букв, шрифт...)
    		paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); 
    		paint.setTextSize(Size); //Размер пера
    		paint.setColor(MyColor); 
    		Rect bounds = new Rect(0,0,0,0);
    		paint.getTextBounds(S,0,S.length(),bounds);
    		// Centring example: x1 = 0, x2 = 480 and a text width of 100 start the text at x =
    		// 190.
    		if (Kak==1) c.drawText(S,(x2-x1-bounds.width())/2+x1, bounds.height()+y,paint);
    		if (Kak==2) c.drawText(S,x1, bounds.height()+y,paint);
    		if (Kak==3) c.drawText(S,x2-bounds.width(), bounds.height()+y,paint);
    		if (Kak==4) c.drawText(S,(x2-x1-bounds.width())/2+x1, y,paint);
    		if (Kak==5) c.drawText(S,x1, y,paint);
    		if (Kak==6) c.drawText(S,x2-bounds.width(), y,paint);
    		return BMIn;
        }

        /**
         * Gives text a drop shadow by drawing it twice: first in a darker partner colour offset 2
         * px right and down, then in the requested colour on top.
         */
        public Bitmap MyWrite3D(Bitmap BMIn, String S, int Size, int MyColor, int x1, int x2, int y, byte Kak) {
        	int TColor=Color.argb(255,140,70,0);
            int Col=Color.argb(255,128,0,0);
        	
            // The brown title colour is checked first. Colours not listed here keep the dark red
            // default.
            if (MyColor==TColor)  Col=Color.argb(255,64,0,0);
            if (MyColor==Color.RED)  Col=Color.argb(255,128,0,0);
            if (MyColor==Color.WHITE)  Col=Color.argb(255,128,128,0);
            if (MyColor==Color.GREEN)  Col=Color.argb(255,0,128,0);
            if (MyColor==Color.YELLOW)  Col=Color.argb(255,128,128,0);
            if (MyColor==Color.CYAN)  Col=Color.argb(255,0,128,128);
            if (MyColor==Color.BLUE)  Col=Color.argb(255,0,64,128);
            
            BMIn = MyWrite(BMIn,S,Size,Col,x1+2,x2+2,y+2,Kak);
            BMIn = MyWrite(BMIn,S,Size,MyColor,x1,x2,y,Kak);
    		return BMIn;
        }

        /**
         * Same placement rules as MyWrite, but the text is underlined and a local Paint is used,
         * so the shared paint field is untouched.
         */
        public Bitmap MyWriteUL(Bitmap BMIn, String S, int Size, int MyColor, int x1, int x2, int y, byte Kak) {
    		//Kak=1 выравнивание по центру
    		//Kak=2 выравнивание по левой границе
    		//Kak=3 выравнивание по правой границе
    		//Kak=4 выравнивание по центру с учетом только Y
    		//Kak=5 выравнивание по левой границе с учетом только Y
    		//Kak=6 выравнивание по правой границе с учетом только Y
    		Canvas c = new Canvas(BMIn); //обработчик (настройка) на место рисования
    		Paint paint = new Paint(); //Инструмент рисовальщика
    		paint.setAntiAlias(true); //Парраметры пера(краска, высота букв, шрифт...)
    		paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); 
    		paint.setTextSize(Size); //Размер пера
    		paint.setColor(MyColor); 
    		paint.setUnderlineText(true);
    		Rect bounds = new Rect(0,0,0,0);
    		paint.getTextBounds(S,0,S.length(),bounds);
    		if (Kak==1) c.drawText(S,(x2-x1-bounds.width())/2+x1, bounds.height()+y,paint);
    		if (Kak==2) c.drawText(S,x1, bounds.height()+y,paint);
    		if (Kak==3) c.drawText(S,x2-bounds.width(), bounds.height()+y,paint);
    		if (Kak==4) c.drawText(S,(x2-x1-bounds.width())/2+x1, y,paint);
    		if (Kak==5) c.drawText(S,x1, y,paint);
    		if (Kak==6) c.drawText(S,x2-bounds.width(), y,paint);
    		return BMIn;
        }

        /**
         * Word-wraps S to the width x2-x1 and draws line i at y+(i-1)*H. Every line except the
         * last is justified through MyString, and the last line is left-aligned. The text must be
         * non-empty and fit in at most 20 lines, since SS holds entries 1 to 20.
         */
        public Bitmap MyStringA(Bitmap BMIn, String S, int Size, int MyColor, int x1, int x2, int y, int H) {
            paint = new Paint(); //Инструмент рисовальщика
            paint.setAntiAlias(true); //Парраметры пера(краска, высота букв, шрифт...)
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); 
            paint.setTextSize(Size); //Размер пера
            paint.setColor(MyColor); 
            int i,j=1,k=0,l=1; //j - номер текущей строки
            String S1,S2,SS[]=new String[20+1]; //SS[] - строки после переноса
            Rect bounds = new Rect(0,0,0,0);
            for (i = 1; i <= 20; i++) SS[i]="";
            // A trailing space makes the final word end at a space, so the scan below sees it like
            // every other word.
            if (S.substring(S.length()-1,S.length()).equals(" ")==false) S=S+" ";
            // k is the start of the current line. l is the index of the previous space. At each
            // space, the text from k through that space is measured. If it is wider than the box,
            // the line ends at the previous space and the next line starts just after it.
            for (i = 1; i <= S.length(); i++) { //Разрезание строки
            	if (S.substring(i-1, i).equals(" ")) {
                   S1=S.substring(k,i); //С начала строки до текущего пробела
                   S2=S.substring(k,l); //С начала строки до предыдущего пробела
    	   		   paint.getTextBounds(S1,0,S1.length(),bounds);
                   if (bounds.width()>x2-x1) { //если длина, больше допустимой
                      SS[j]=S2; //в новую часть, записываем предыдущую строку
                      j++;
                      k=l+1;
                   }
                   l=i-1;
            	}
            }
            // Whatever follows the last break, including the added trailing space, becomes the
            // final line.
            SS[j]=S.substring(k,S.length()); //То что осталось в конце
            for (i = 1; i <= j-1; i++) {
         	   BMIn = MyString(BMIn,SS[i],Size,MyColor,x1,x2,y+(i-1)*H,false);
            }
            // Runs exactly once, drawing the final line left-aligned.
            for (i = j; i <= j; i++) {
         	   BMIn = MyString(BMIn,SS[i],Size,MyColor,x1,x2,y+(i-1)*H,true);
            }
    		return BMIn;
        }
        
        /**
         * Draws one line either left-aligned at x1 (L true) or justified across x1..x2 (L false).
         * In both cases y is the baseline. Justified lines are split at spaces into at most 20
         * words.
         */
        public Bitmap MyString(Bitmap BMIn, String S, int Size, int MyColor, int x1, int x2, int y, boolean L) {
        	//L=true - выравнивание по левой границе
        	//L=false - выравнивание по всей длине
            int i,j=1,k=0; //j - количество слов
            String SS[]=new String[20+1]; //SS[] - разделение строки по пробелам
        	int LL[]=new int[20+1];
    		Canvas c = new Canvas(BMIn); //обработчик (настройка) на место рисования
            paint = new Paint(); //Инструмент рисовальщика
            paint.setAntiAlias(true); //Парраметры пера(краска, высота букв, шрифт...)
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); 
            paint.setTextSize(Size); //Размер пера
            paint.setColor(MyColor); 
            Rect bounds = new Rect(0,0,0,0);
            
            // Ensures the last word ends with a space, so the split loop closes it. S must not be
            // empty.
            if (S.substring(S.length()-1,S.length()).equals(" ")==false) S=S+" ";
    		
    		paint.getTextBounds(S,0,S.length(),bounds);
    		
    		if (L==false) {
    			j=1;
    			k=0;
    			for (i = 1; i <= S.length(); i++) { //Разрезание строки
    				if (S.substring(i-1, i).equals(" ")) {
    					// Each word keeps its trailing space, so the measured widths include it.
    					SS[j]=S.substring(k,i); //С начала слова до текущего пробела
    					j++; //Следующее слово
    					k=i;
    				}
    			}
    			// The loop advanced j once past the last word, so this brings it back to the word
    			// count.
    			j--;
                int LLL=0; //Длина строки (сумма длин слов)
                for (i = 1; i <= j; i++) {
                	paint.getTextBounds(SS[i],0,SS[i].length(),bounds);
                	LL[i]=bounds.width();
                	LLL=LLL+LL[i];
                }
                // Spreads the leftover width evenly over the gaps. Example: a 460 px box and words
                // of 100, 150 and 110 give LLL = 360 and Space = 100/2 = 50. A justified line
                // needs at least two words, because the divisor is j-1.
                int Space=(x2-x1-LLL)/(j-1); //длина - суммарная пробелов / на кол-во промежутков
                k=0;
                for (i = 1; i <= j-1; i++) {
                    c.drawText(SS[i],x1+k, y,paint);
                    k=k+LL[i]+Space;
                }
                paint.getTextBounds(SS[j],0,SS[j].length(),bounds);
                // The last word is placed flush with x2, so rounding in Space never leaves a
                // ragged right edge.
                c.drawText(SS[j],x2-bounds.width(), y,paint);
            }
            if (L==true) {
            	c.drawText(S,x1, y,paint);
            }
    		return BMIn;
        }

        /**
         * Decodes picture S through LoadPic and stretches it, filtered, into the given rectangle.
         * The decode happens again on every redraw of a picture page.
         */
        public Bitmap DrawPic(Bitmap BMIn, int x1, int y1, int x2, int y2, String S) {
    		Paint paint = new Paint();
    		paint.setAntiAlias(true);
    		paint.setDither(true);
    		paint.setFilterBitmap(true);
    		LoadPic(S);
    		Canvas c = new Canvas(BMIn);
    		c.drawBitmap(BMPic, null, new Rect(x1,y1,x2,y2),paint);
    		return BMIn;
        }

        /**
         * Paints the background, three centred warning lines from string resources and an Ok
         * button. All positions are raw pixels, not scaled, and xBtnEr and yBtnEr are recorded for
         * the touch test.
         */
        public Bitmap DrawError(Bitmap BMIn) {
            xBtnEr=(Wi-190)/2;
            yBtnEr=120;
    		Canvas c = new Canvas(BMIn);
    		Paint paint = new Paint();
    		paint.setAntiAlias(true);
    		paint.setDither(true);
    		paint.setFilterBitmap(true);
    		c.drawBitmap(BMBG, null, new Rect(0, 0, Wi, Hi), paint);
            BMIn = MyWrite(BMIn, getString(getResources().getIdentifier("error1","string", getPackageName())),14,Color.YELLOW,0,Wi,30,(byte)1);
            BMIn = MyWrite(BMIn, getString(getResources().getIdentifier("error2","string", getPackageName())),14,Color.YELLOW,0,Wi,55,(byte)1);
            BMIn = MyWrite(BMIn, getString(getResources().getIdentifier("error3","string", getPackageName())),14,Color.YELLOW,0,Wi,80,(byte)1);
            
    		c.drawBitmap(BMButBg, null, new Rect(xBtnEr, yBtnEr, xBtnEr+190, yBtnEr+29),paint);
            BMIn = MyWrite(BMIn, "Ok",14,Color.WHITE,0,Wi,yBtnEr+10,(byte)1);

            return BMIn;
        }  
        
        /**
         * Paints page N over the background. Title 0, preface 1 to FPic-1, pictures FPic to
         * FPic+49, descriptions 101 to 150, contents 200 and about FPic+50 each have their own
         * block. Afterwards the current NPage and Mode are persisted.
         */
        public Bitmap DrawPage(Bitmap BMIn, int N) {
    		Canvas c = new Canvas(BMIn);
    		Paint paint = new Paint();
    		paint.setAntiAlias(true);
    		paint.setDither(true);
    		paint.setFilterBitmap(true);
    		c.drawBitmap(BMBG, null, new Rect(0, 0, Wi, Hi), paint);
    		
        	int TColor=Color.argb(255,140,70,0);
        	int FColor=Color.argb(255,60,30,0);
        	
    		// The title image is stretched over the whole view, ignoring the uniform scale.
    		if (N==0) c.drawBitmap(BMTitle, null, new Rect(0, 0, Wi, Hi),paint);

    		if (N==1) {
        	    // Only page 1 carries the heading. Every preface page wraps its string resource
        	    // inside P(10)..P(470), starting at P(170) with a 40-unit line height.
        	    BMIn = MyWrite3D(BMIn,"ПРЕДИСЛОВИЕ", (int)(36*KK),TColor,0,Wi,P(60),(byte)1);
        	    BMIn = MyStringA(BMIn,getString(getResources().getIdentifier("Pred01","string", getPackageName())),P(20),FColor,P(10),P(470),P(170),P(40));
        	}

    		if (N==2) {
        	    BMIn = MyStringA(BMIn,getString(getResources().getIdentifier("Pred02","string", getPackageName())),P(20),FColor,P(10),P(470),P(170),P(40));
        	}
        		
    		if (N==3) {
        	    BMIn = MyStringA(BMIn,getString(getResources().getIdentifier("Pred03","string", getPackageName())),P(20),FColor,P(10),P(470),P(170),P(40));
        	}

    		if (N==4) {
        	    BMIn = MyStringA(BMIn,getString(getResources().getIdentifier("Pred04","string", getPackageName())),P(20),FColor,P(10),P(470),P(170),P(40));
        	}

    		if (N==5) {
        	    BMIn = MyStringA(BMIn,getString(getResources().getIdentifier("Pred05","string", getPackageName())),P(20),FColor,P(10),P(470),P(170),P(40));
        	}

    		if (N==6) {
        	    BMIn = MyStringA(BMIn,getString(getResources().getIdentifier("Pred06","string", getPackageName())),P(20),FColor,P(10),P(470),P(170),P(40));
        	}

    		if (N==7) {
        	    BMIn = MyStringA(BMIn,getString(getResources().getIdentifier("Pred07","string", getPackageName())),P(20),FColor,P(10),P(470),P(170),P(40));
        	}

    		if (N==8) {
        	    BMIn = MyStringA(BMIn,getString(getResources().getIdentifier("Pred08","string", getPackageName())),P(20),FColor,P(10),P(470),P(170),P(40));
        	}

    		if (N==9) {
        	    // The last preface page uses a tighter 35-unit line height.
        	    BMIn = MyStringA(BMIn,getString(getResources().getIdentifier("Pred09","string", getPackageName())),P(20),FColor,P(10),P(470),P(170),P(35));
        	}
    		
    		//страницы предисловия: кнопки навигации
    		if ((N>=1) & (N<=FPic-1)) {
        		// Preface pages show exit and navigation buttons, but no Info button.
        		c.drawBitmap(BMButtonExit, null, new Rect(aBtnExit,  bBtnExit,  cBtnExit,  dBtnExit),paint);
        		c.drawBitmap(BMButtonLeft, null, new Rect(aBtnLeft,  bBtnLeft,  cBtnLeft,  dBtnLeft),paint);
        		c.drawBitmap(BMButtonList, null, new Rect(aBtnList,  bBtnList,  cBtnList,  dBtnList),paint);
        		c.drawBitmap(BMButtonStar, null, new Rect(aBtnStar,  bBtnStar,  cBtnStar,  dBtnStar),paint);
        		c.drawBitmap(BMButtonRight, null, new Rect(aBtnRight,  bBtnRight,  cBtnRight,  dBtnRight),paint);
    		}

    		//страницы рисунков: звезда с номером, название, рисунок и кнопки
    		if ((N>=FPic) & (N<=FPic+49)) {
    		    // Star badge P(70) square, centred horizontally, with the picture's number drawn
    		    // over it.
    		    c.drawBitmap(BMStar, null, new Rect(Wi/2-P(35), P(20), Wi/2+P(35), P(20)+P(70)),paint);
        	    // Displayed number is N-FPic+1, so page 10 shows 1 and page 59 shows 50.
        	    BMIn = MyWrite3D(BMIn,""+(N-FPic+1), P(20),Color.RED,0,Wi-2,P(47),(byte)1);

        	    // The title comes from the string resource named "Name" followed by the number.
        	    String S=getString(getResources().getIdentifier("Name"+(N-FPic+1),"string", getPackageName()));
        	    // Font size by title length: 10 or fewer characters gives 45, 11 to 15 gives 35,
        	    // 16 to 20 gives 25, 21 to 25 gives 20, and longer titles stay at 25. Example: a
        	    // 22-character title gets 20*KK.
        	    int W=25;
        	    if (S.length()<=25) W=20;
        	    if (S.length()<=20) W=25;
        	    if (S.length()<=15) W=35;
        	    if (S.length()<=10) W=45;
        	    BMIn = MyWrite3D(BMIn,S,(int)(W*KK),TColor,0,Wi,P(95),(byte)1);
        	    
                BMIn=DrawPic(BMIn, aPic, bPic, cPic, dPic, ""+(N-FPic+1));
                
        		c.drawBitmap(BMButtonInfo, null, new Rect(aBtnInfo, bBtnInfo, cBtnInfo, dBtnInfo),paint);

        		c.drawBitmap(BMButtonExit, null, new Rect(aBtnExit,  bBtnExit,  cBtnExit,  dBtnExit),paint);
        		c.drawBitmap(BMButtonLeft, null, new Rect(aBtnLeft,  bBtnLeft,  cBtnLeft,  dBtnLeft),paint);
        		c.drawBitmap(BMButtonList, null, new Rect(aBtnList,  bBtnList,  cBtnList,  dBtnList),paint);
        		c.drawBitmap(BMButtonStar, null, new Rect(aBtnStar,  bBtnStar,  cBtnStar,  dBtnStar),paint);
        		c.drawBitmap(BMButtonRight, null, new Rect(aBtnRight,  bBtnRight,  cBtnRight,  dBtnRight),paint);
    		}
    		
    		//страницы описаний: звезда с номером, название, описание и кнопка Закрыть
    		if ((N<=150) & (N>=101)) {
    		    // Description pages 101 to 150 show number N-100, the same number as picture page
    		    // N-100+FPic-1.
    		    c.drawBitmap(BMStar, null, new Rect(Wi/2-P(35), P(20), Wi/2+P(35), P(20)+P(70)),paint);
        	    BMIn = MyWrite3D(BMIn,""+(N-100), P(20),Color.RED,0,Wi-2,P(47),(byte)1);

        	    String S=getString(getResources().getIdentifier("Name"+(N-100),"string", getPackageName()));
        	    int W=25;
        	    if (S.length()<=25) W=20;
        	    if (S.length()<=20) W=25;
        	    if (S.length()<=15) W=35;
        	    if (S.length()<=10) W=45;
        	    BMIn = MyWrite3D(BMIn,S,(int)(W*KK),TColor,0,Wi,P(95),(byte)1);
        	    
        	    // The description text starts P(20) below the Close button's bottom edge.
        	    BMIn = MyStringA(BMIn,getString(getResources().getIdentifier("Info"+(N-100),"string", getPackageName())),P(20),Color.BLACK,P(10),P(470),dBtnClose+P(20),P(40));
        	    
        		c.drawBitmap(BMButtonClose, null, new Rect(aBtnClose, bBtnClose, cBtnClose, dBtnClose),paint);
    		}
    		
    		//список: кнопка Предисловие, 50 номеров, кнопка О Книге
    		if (N==200) {
        		// Contents page: a wide button on top, a 5 by 10 grid of small buttons and a wide
        		// button at the bottom, all drawn before their labels.
        		c.drawBitmap(BMButBg, null, new Rect(aBtnListA,  bBtnListA,  cBtnListA,  dBtnListA),paint);
        		byte i,j;
        		for (i=1; i<=5; i++) {
        			for (j=1; j<=10; j++) {
                		c.drawBitmap(BMButSm, null, new Rect(aBtnListX[i],  bBtnListY[j],  cBtnListX[i],  dBtnListY[j]),paint);
        			}
        		}
        		c.drawBitmap(BMButBg, null, new Rect(aBtnListB,  bBtnListB,  cBtnListB,  dBtnListB),paint);
                BMIn = MyWrite3D(BMIn, "Предисловие", (int)(20*KK), Color.WHITE, aBtnListA, cBtnListA, bBtnListA+P(15), (byte)1);
                for (j=1; j<=10; j++) {
                	for (i=1; i<=5; i++) {
                        // Labels run row by row: column i of row j shows (j-1)*5+i, so row 3,
                        // column 2 reads 12.
                        BMIn = MyWrite3D(BMIn, ""+((j-1)*5+i), (int)(20*KK), Color.WHITE, aBtnListX[i], cBtnListX[i], bBtnListY[j]+P(15), (byte)1);
                	}
                }
                BMIn = MyWrite3D(BMIn, "О Книге", (int)(20*KK), Color.WHITE, aBtnListB, cBtnListB, bBtnListB+P(15), (byte)1);
    		}

    		// About page: frame over the picture area, version, date, author and underlined link
    		// on rows set up by RecountXY, then logo, icon and buttons.
    		if (N==FPic+50) {
    		    c.drawBitmap(BMRAbout, null, new Rect(aPic,  bPic,  cPic,  dPic),paint);
                BMIn = MyWrite3D(BMIn, Version_G, (int)(30*KK), Color.RED, 0, Wi, bAbVer, (byte)4);
                BMIn = MyWrite3D(BMIn, L_Date, (int)(30*KK), Color.BLUE, 0, Wi, bAbDate, (byte)4);
                BMIn = MyWrite3D(BMIn, L_Me,   (int)(30*KK), Color.RED, 0, Wi, bAbMe, (byte)4);
                BMIn = MyWriteUL(BMIn, L_Link, (int)(16*KK), Color.BLUE,0, Wi, bAbLink1, (byte)4);
        		c.drawBitmap(BMFirma, null, new Rect(aAbFirma,  bAbFirma,  cAbFirma,  dAbFirma),paint);
        		c.drawBitmap(BMIcon,  null, new Rect(aAbIcon,   bAbIcon,   cAbIcon,   dAbIcon),paint);
        		
        		c.drawBitmap(BMButtonExit, null, new Rect(aBtnExit,  bBtnExit,  cBtnExit,  dBtnExit),paint);
        		c.drawBitmap(BMButtonLeft, null, new Rect(aBtnLeft,  bBtnLeft,  cBtnLeft,  dBtnLeft),paint);
        		c.drawBitmap(BMButtonList, null, new Rect(aBtnList,  bBtnList,  cBtnList,  dBtnList),paint);
        		c.drawBitmap(BMButtonStar, null, new Rect(aBtnStar,  bBtnStar,  cBtnStar,  dBtnStar),paint);
    		}
    		
    		// Every repaint saves state, so closing the app at any point resumes on this page and
    		// mode.
    		SavePage=NPage;
    		SaveMode=Mode;
    		SaveSettings();
    		
    		return BMIn;
        }
        
		/**
		 * Composes the page into BMDraw and copies it to the canvas. On Mode 8 the error screen is
		 * painted over it.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			// The first draw is the first moment the measured size is known, so settings and
			// bitmaps are loaded here.
			if (First==true) {
				LoadSettings();
				LoadBitmaps();
		        First=false;
		        FirstInMenu=true;
		        // LoadBitmaps may already have set Mode 8 for a small screen. In that case the
		        // saved mode and page are not restored, so the error stays.
		        if (Mode!=8) {
		        	Mode=SaveMode;
		        	NPage=SavePage;
		        }
        	}
		    
        	// DrawPage draws into and returns BMDraw, so the same bitmap is reused every frame.
        	BMDraw=DrawPage(BMDraw,NPage);
	    	canvas.drawBitmap(BMDraw, 0, 0, null);
			
	    	if (FirstInMenu==true) {
			   	FirstInMenu=false;
			}
	    	
	    	// Draws the error panel over the page just painted.
	    	if (Mode==8) {
	   			BMDraw=DrawError(BMDraw);
	   	    	canvas.drawBitmap(BMDraw, 0, 0, null);
	    	}
		}

		/**
		 * Handles only touch-down. Each rule checks Mode and a scaled rectangle, and only the
		 * first rule that matches acts, because every rule requires DoIt to still be true. The
		 * rules run in a fixed order, so their order decides which one wins.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchX = event.getX();
				touchY = event.getY();
				// Rules in order: Mode 0, where any touch goes to page 1. Exit, which kills the
				// process. Left, which steps back and returns to Mode 0 at page 0. Right, which
				// only acts up to page FPic+49 and so stops at the about page. Info, on picture
				// pages only. Close. List. The two wide list buttons. Then the grid cells and the
				// links.
				boolean DoIt=true;
	            // Info maps picture page p to p-FPic+101, and Close reverses it. Example: page 21
	            // goes to 112, and 112 goes back to 112+10-101 = 21. The non-short-circuit
	            // operator & evaluates every comparison, which only reads fields.
	            MyStop=0;
	            
	   	    	//Основное
	        	if (   ((Mode==0)  & DoIt))          { DoIt=false;                            Mode=1; NPage=1; }

	        	//Exit
	         	if ((((Mode==1) & (DoIt==true)) & (touchX>aBtnExit) & (touchX<cBtnExit) & (touchY>bBtnExit)) & (touchY<dBtnExit)) { DoIt=false;                                 System.exit(0);                                     }
	        	//Назад
	        	if (((((Mode==1)  & (DoIt==true)) & (touchX>aBtnLeft) & (touchX<cBtnLeft)) & (touchY>bBtnLeft)) & (touchY<dBtnLeft)) { DoIt=false;                              NPage=NPage-1; if (NPage==0) Mode=0; }
	        	//Вперед
	        	if ((((Mode==1)  & (DoIt==true)) & (touchX>aBtnRight) & (touchX<cBtnRight) & (touchY>bBtnRight) & (touchY<dBtnRight)) & (NPage<=FPic+49))  { DoIt=false;    NPage=NPage+1; }
	        	//Info
	        	if (((((Mode==1)  & (DoIt==true)) & (touchX>aBtnInfo) & (touchX<cBtnInfo)) & (touchY>bBtnInfo)) & (touchY<dBtnInfo) & (NPage>=FPic) & (NPage<=FPic+49))   { DoIt=false;  Mode=2; NPage=NPage-FPic+101;                       }
	        	//Close
	        	if (((((Mode==2)  & (DoIt==true)) & (touchX>aBtnClose) & (touchX<cBtnClose)) & (touchY>bBtnClose)) & (touchY<dBtnClose)) { DoIt=false;   Mode=1; NPage=NPage+FPic-101;    }
	        	//List
	        	if (((((Mode==1)  & (DoIt==true)) & (touchX>aBtnList) & (touchX<cBtnList)) & (touchY>bBtnList)) & (touchY<dBtnList))   { DoIt=false;  Mode=3; NPage=200;                                    }
	        	//ListA
	        	if (((((Mode==3)  & (DoIt==true)) & (touchX>aBtnListA) & (touchX<cBtnListA)) & (touchY>bBtnListA)) & (touchY<dBtnListA)) { DoIt=false;  Mode=1; NPage=1;                                     }
	        	//ListB
	        	if (((((Mode==3)  & (DoIt==true)) & (touchX>aBtnListB) & (touchX<cBtnListB)) & (touchY>bBtnListB)) & (touchY<dBtnListB)) { DoIt=false;  Mode=1; NPage=FPic+50;                                   }
	        	//Открыть страницу рисунок
	        	if (((Mode==3) & DoIt)) {
	        		// The grid cell in column i, row j opens page FPic+(j-1)*5+i-1. Example:
	        		// column 2, row 3 gives 10+11 = 21, which DrawPage labels 12, the same as the
	        		// grid.
	        		for (byte i = 1; i <= 5; i++) {
	        			for (byte j = 1; j <= 10; j++) {
	        	        	if (((((touchX>aBtnListX[i]) & (touchX<cBtnListX[i])) & (touchY>bBtnListY[j])) & (touchY<dBtnListY[j])))
	                			{ DoIt=false;  Mode=1; NPage=FPic+i+j*5-5-1;                                    }
	        			}
	        		}
	        	}

	        	//Открыть сайт
	        	if (((((Mode==1)  & (DoIt==true)) & (touchX>aAbLink3) & (touchX<cAbLink3)) & (touchY>bAbLink3)) & (touchY<dAbLink3))       { 
	        		// The link box lies over the picture area, so it acts only on the about page.
	        		// On other pages DoIt stays true and later rules still run.
	        		if (NPage==FPic+50) {
	                   	DoIt=false;
	                    String url = "http://www.author-site.example/index.html";
	                    Intent intent1 = new Intent(Intent.ACTION_VIEW); 
	                    intent1.setData(Uri.parse(url));     
	                    startActivity(intent1); 
	        		}
	            }

	        	//Открыть сайт по кнопке со звездой
	        	if (((((Mode==1)  & (DoIt==true)) & (touchX>aBtnStar) & (touchX<cBtnStar)) & (touchY>bBtnStar)) & (touchY<dBtnStar))  { 
	        		// The star button opens its page from any Mode 1 page, whether preface,
	        		// picture or about.
	        		DoIt=false;
	                String url = "http://www.company.example/visio.php";
	                Intent intent1 = new Intent(Intent.ACTION_VIEW); 
	                intent1.setData(Uri.parse(url));     
	                startActivity(intent1); 
	            }

	    		// Clicks any rule acted on. The error-screen Ok test comes after this and exits
	    		// the process, so it plays no sound.
	    		if (!DoIt) Zv_Sound(S_Click);
	    		//Close ErrorOk
	            if ((((Mode==8) & (DoIt==true)) & (touchX>xBtnEr) & (touchX<xBtnEr+190))
	              & (touchY>yBtnEr) & (touchY<yBtnEr+29)) { DoIt=false;    System.exit(0); }
	            
	        	// Repaints only when a rule changed something. The repaint runs DrawPage, which
	        	// saves the new page and mode.
	        	if (!DoIt) invalidate();
			}
			// Returning true claims every event, so the view keeps receiving the rest of each
			// gesture.
			return true;
		}
	}
}
