package com.welvavan.sdk.login;

public class HlxDefine {
	
	public static final String NAME_WELVAVAN = "com.welvavan.gametools";

	/**
	 * Game package names. NAME_TENCENT ends with a dot, so it is a prefix of NAME_TENCENT_PAO,
	 * NAME_TENCENT_CHE and NAME_DW_FS3, and a prefix test on it matches all three.
	 */
	public static final String NAME_TENCENT_PAO = "com.tencent.pao";
	public static final String NAME_TENCENT_CHE = "com.tencent.che";
	public static final String NAME_TENCENT = "com.tencent.";

	public static final String NAME_DW_FS1 = "com.dw.fs";
	public static final String NAME_DW_FS2 = "com.gaeagame.en.aoa";
	public static final String NAME_DW_FS3 = "com.tencent.tmgp.dw.fs.yyb";
	
	/**
	 * Frame messages use the 0x02xx range and entry messages the 0x01xx range. Values must stay
	 * distinct across both groups, so check the whole list before adding one.
	 */
	public static final int MSG_FRAME_HIDEPLUGIN = 0x0205; //hide plugin view
	public static final int MSG_FRAME_ADDPLUGIN = 0x0206; //add plugin view
	public static final int MSG_FRAME_RESETSEARCH = 0x0204; //reset search

	public static final int MSG_ENTRY_SHOWVIEW = 0x0100;
	public static final int MSG_ENTRY_SHOWTIPS = 0x0102;
	public static final int MSG_ENTRY_HIDETIPS = 0x0103;
	public static final int MSG_ENTRY_QUERYGAMES = 0x0104;
	public static final int MSG_ENTRY_DOWNLOADHLX = 0x0106;
	public static final int MSG_ENTRY_DOWNLOADHAIDAO = 0x0107;
	public static final int MSG_ENTRY_DOWNLOADROYAL = 0x0108;

	
    /**
     * Show types are consecutive from 0x0010 to 0x0015.
     */
    public static final int SHOW_TYPE_HIDE = 0x0010;
    public static final int SHOW_TYPE_MAIN = 0x0011;
    public static final int SHOW_TYPE_ENTRY = 0x0012;
    public static final int SHOW_TYPE_GIFT = 0x0013;
    public static final int SHOW_TYPE_USER = 0x0014;
    public static final int SHOW_TYPE_CUSTOMER = 0x0015;
    
    public static final String PARA_PLUGIN = "plugin";

    
	/**
	 * Separator strings for building and splitting data text.
	 */
	public static final String  DATA_MINUS = "-";
	public static final String  DATA_POINT = ".";
	public static final String  DATA_SEPR = ";";

    
    //////////////////////////////////////////////////////////////////////////
	//base package
	public static final int PAKFLG_BASE_SPEED = 0x00020000; //set speed  
	
	//======================================================================
	//root package
	public static boolean IsFromNoroot = false; //is nonroot version
	/**
	 * Public mutable globals shared across the process. Each starts false and can be changed by
	 * any caller at runtime.
	 */
	public static boolean IsRootSuccess = false; //is get root 
	
	public static boolean IsMockLocation = false; //use mock location or not

	//////////////////////////////////////////////////////////////////////////
	//search package
	public static final int PAKFLG_SCRIPT_STOP = 0x08700030;// stop script
	/**
	 * Search flags share the upper half 0x0870. This family runs from 0x08700001 to 0x0870000f,
	 * and also 0x08700030 to 0x08700032 for scripts.
	 */
	public static final int PAKFLG_SCRIPT_RECORD = 0x08700031;// record key script
	public static final int PAKFLG_SCRIPT_REPLAY = 0x08700032;// replay key script
	public static final int PAKFLG_PRODUCT_CHANGE = 0x08700014;// product change
	public static final int PAKFLG_PRODUCT_RECOVER = 0x08700015;// product recover
	public static final int PAKFLG_PTRACE_SCREEN = 0x08700013;// get screen handler
	public static final int PAKFLG_VALUESEARCH_INIT = 0x08700001;// init value search
	public static final int PAKFLG_UNITESEARCH_INIT = 0x08700003;// init unite search
	public static final int PAKFLG_FUZZYSEARCH_INIT = 0x08700002;// init fuzzy search
	public static final int PAKFLG_ENCODESEARCH_INIT = 0x08700004;// init encode search
	public static final int PAKFLG_MONIQISEARCH_INIT = 0x08700005;// init moniqi search
	
	public static final int PAKFLG_PARACE_REMOTE = 0x08700011;// parace remote
	
	public static final int PAKFLG_SEARCH_GETRET = 0x08700008;// get ret
	public static final int PAKFLG_SEARCH_GETMEM = 0x08700009;// get mem
	public static final int PAKFLG_SEARCH_SETLST = 0x0870000a;// set ret
	public static final int PAKFLG_SEARCH_DELLST = 0x0870000b;// del ret
	/**
	 * Result flags share the upper half 0x0170 with PAKFLG_PTRACE_RET_LOG (0x01700000). These
	 * three continue from it at 0x01700001 to 0x01700003.
	 */
	public static final int PAKFLG_SEARCH_RET_CNT = 0x01700001;// get ret count
	public static final int PAKFLG_SEARCH_RET_SET = 0x01700002;// get ret set
	public static final int PAKFLG_SEARCH_RET_BAR = 0x01700003;// get ret bar
	
	public static final int PAKFLG_SEARCH_INIT = 0x0870000d;// init search
	public static final int PAKFLG_SEARCH_AGEIN = 0x0870000e;// search again
	public static final int PAKFLG_SEARCH_SETDATA = 0x0870000f;// input data for search
	
	//////////////////////////////////////////////////////////////////////////
	//royal package
	public final static int PAKFLG_ROYAL_SHOWWATER = 0x00040000; //showwater
	/**
	 * Royal flags share the upper half 0x0004 and count up from 0x00040000.
	 */
	public final static int PAKFLG_ROYAL_CARDRECORD = 0x00040001; //getcard record
	public final static int PAKFLG_ROYAL_OPENBOX = 0x00040002; //open the box
	public final static int PAKFLG_ROYAL_STARTGAME = 0x00040003; //start the game
	public final static int PAKFLG_ROYAL_GAMEOVER = 0x00040004; //end of the game
	public final static int PAKFLG_ROYAL_PLAYCARD = 0x00040005; //palyer open card 

	
	//////////////////////////////////////////////////////////////////////////
	//HAIDO package
	public final static int PAKFLG_HAIDO_SETBOX = 0x00030000; //set box list
	/**
	 * Haido flags share the upper half 0x0003, next to base at 0x0002 and royal at 0x0004.
	 */
	public final static int PAKFLG_HAIDO_ARTIFACT = 0x00030001; //artifact

	//////////////////////////////////////////////////////////////////////////
	public static final int PAKFLG_APPBIN_GETWIFI = 0x08700080;// get welvavan wifi
	public static final int PAKFLG_PTRACE_RET_LOG = 0x01700000;// ptrace ret log
	public static final int PAKFLG_APPBIN_KILLPID = 0x08700081;// kill appbin pid

	//add script for hulu
	public static boolean isScriptWorking = false;
	
}
