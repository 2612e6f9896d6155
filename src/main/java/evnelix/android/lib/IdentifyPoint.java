/*
 * Asks a remote point server whether this device may earn a reward for a service, then requests
 * the reward, and reports the outcome through a callback. Each SVCCheck overload stores the
 * service, promotion and partner user ids in static fields and sends message 0 to a background
 * looper thread. That thread checks the locale and the stored history in IdentifyDB, calls the
 * check and credit HTTP endpoints, and posts message codes to a handler on the creating thread.
 * That handler maps each code to a result number and message, may show a confirmation dialog,
 * writes the outcome to the history table and calls OnResultCb. Most state is static, so all
 * instances share one request at a time.
 */
package evnelix.android.lib;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 
 * <pre>
 * evnelix 
 * Class Name : IdentifyPoint.java
 * Description : evnelix 항목확인 및 적립 class
 * </pre>
 */
public class IdentifyPoint 
{	
	
	/**
	 * Result numbers handed to OnResultCb; the same values as text are stored in the history
	 * table's result column, and the child thread's case 0 matches several of them to answer
	 * repeat requests without a network call.
	 */
	private static final int CODE_SUCCESS = 0;              // 성공 
	private static final int CODE_ALREADY_REWARDED = 2001;  // 이미 적립 됐음
	private static final int CODE_NO_EVENT = 3001;          // 진행중인 이벤트 없음
	private static final int CODE_ALREADY_JOINED = 4000;    // 이미참여 
	private static final int CODE_NO_JOIN_HISTORY = 4001;   // 참여 이력 없음
	private static final int CODE_ROOTED = 5000;            // root단말 
	private static final int CODE_NETWORK_ERROR = 5001;     // 망장애
	private static final int CODE_CONSENT_DENIED = 5002;    // 동의 거절 
	private static final int CODE_SYSTEM_ERROR = 9999;      // 시스템 오류
	
	private static final String MSG_SUCCESS = "정상처리되었습니다.";
	private static final String MSG_ALREADY_REWARDED = "이미 리워드 지급 되었습니다.";
	private static final String MSG_NO_EVENT = "진행중인 이벤트가 없습니다.";
	private static final String MSG_ALREADY_JOINED = "이미 참여한 서비스 입니다.";
	private static final String MSG_NO_JOIN_HISTORY = "이벤트 참여 이력이 없습니다.";
	private static final String MSG_ROOTED = "루팅된 폰에서는 사용할 수 없습니다.";
	private static final String MSG_NETWORK_ERROR = "네트워크 연결이 정상적이지 않습니다.";
	private static final String MSG_CONSENT_DENIED = "정보제공 동의 거절 하였습니다.";
	private static final String MSG_SYSTEM_ERROR = "시스템오류";	
	/**
	 * Sent as the version parameter on both server requests.
	 */
	private static final String SDKVERSION = "1.1";    // sdk version
    
    String response;
    /**
     * Handler bound to ChildThread's looper; startThread waits until it is non-null, and messages
     * 0 and 1 sent to it run the check and credit steps off the UI thread.
     */
    private Handler mChildHandler; // 서브 스레드 핸들러
    /**
     * Reset to null before each request and filled from the RESULT_CODE element; the child thread
     * and mMainHandler both read it, so a null after a request means no code was parsed.
     */
    private static String code =  null;       		//응답 결과 코드
    private static String message = null ;          //응답 결과 메세지
    /**
     * MSGVIEW text from the check response; "YES" makes the UI handler show noti_message in a
     * confirmation dialog before crediting.
     */
    private static String noti_check = "" ;         //알림메세지 사용여부
    private static String noti_message = "" ;       //알림메세지     
    /**
     * Static, so a later SVCCheck call on any instance replaces the id used by requests and
     * history records still in progress.
     */
    private static int S_ID; 	         		    //Service_id
    private static int P_ID = 0;         		    //Promotion_id
    private static String AD_USER = "";             // 파트너사에서 관리하는 userid
    
    //UI Thread Variable
    private static String resultMSG = "";
    private static int resultCODE;
    
    /**
     * When non-empty, sent as first_time on the credit request and stored as request_date instead
     * of the current time.
     */
    public static String first_time = "";
    /**
     * Step marker set by the child thread: "0" during the check and "1" during the credit, which
     * routes a success code to mMainHandler case 0 or case 1.
     */
    private static String hcode = "";
    /**
     * HTTP status of the last credit request as text; insertDB stores it as request_code, so it
     * stays "" until a credit request has run.
     */
    private static String R_CODE = "";
    private static String root_flag = "";
    // 결과 콜백
    public static OnResultCb myCallback ;
    public static Handler handler;
    
	/**
	 * Selects the server in getOpenAPI_URL; "TEST" or "test" also makes mMainHandler delete all
	 * history rows after each message.
	 */
	private String OPENAPI_TYPE  = "REAL";
	/**
	 * "Y" makes the check step reject devices whose locale country is not KR.
	 */
	private String OpenAPI_LOCALE  = "Y";
    /**
     * Set only from the credit response; mMainHandler case 1 compares it to "0".
     */
    private String RESULT_CODE = "";
    private String RESULT_message = "";
    /**
     * Holds the REWARD element text from the latest credit response.
     */
    public String REWARD = "";
    private String OPENAPI_URL;
    private String alertmsg = "";
    public String R_DATE = "";
    public static final String TAG ="POINTSDK";
    /**	
	 *<pre>
	 * Method	: setOnResultCb
	 * Description : 결과 call back function
	 *</pre>
	 */
    public void setOnResultCb(OnResultCb cb) {
        // Static, so the last callback set on any instance receives every result; it must be set
        // before SVCCheck because mMainHandler calls it directly.
        myCallback = cb;
    }
    /**
     * Receives one of the result numbers above, or a code sent by the server, with a display
     * message, always on the thread whose looper mMainHandler uses.
     */
    public interface OnResultCb {
        void OnResult(int resultcode , String resultMessage);
    }
    /**
     * Static context used for telephony, locale and the dialog; the dialog in mMainHandler needs
     * one that can show windows, such as an Activity.
     */
    static Context context;     	// context
    public IdentifyDB IdentifyDB;   // 항목확인 DB Class     
    /**	
	 *<pre>
	 * Method	: IdentifyPoint
	 * Description : 생성자
	 * Parameter	: context
	 *</pre>
	 */
    public IdentifyPoint(Context mcontext) 
    {
    	// Stored statically, so a new instance changes the context seen by every instance.
    	IdentifyPoint.context = mcontext;           //context
        // Each instance opens its own IdentifyDB; several result paths close it after writing a
        // history record.
        IdentifyDB = new IdentifyDB(context);  	//항목확인 DB Class
    }
    
    /**
	 * 
	 *<pre>
	 * Method     : SVCCheck(int Service_ID, int PROMOTION_ID, String AD_USERID)
	 * Description   : OPEN API 초기화(변수설정, TelephonyManager 설정)
	 * Parameter     : 		Service_ID 		    : 서비스 ID
	 * 						PROMOTION_ID	: Promotion ID
	 * 						AD_USERID		: 광고 USER ID
	 *</pre>
	 */
    public void SVCCheck(int Service_ID, int PROMOTION_ID, String AD_USERID)
    {
        S_ID = Service_ID;
        // Any value below 1 becomes 0, which leaves promotion_id off both requests.
        if(PROMOTION_ID < 1)
        {
        	P_ID = 0;
        }
        else {

        	P_ID = PROMOTION_ID;
		}
        // A null partner id becomes "", which leaves ad_user_id off the credit request.
        if(AD_USERID == null)
        {
        	AD_USER = "";
        }
        else {

        	AD_USER = AD_USERID;
		}
        startThread();
    }
    
    /**
	 * 
	 *<pre>
	 * Method     : SVCCheck(int Service_ID)
	 * Description   : OPEN API 초기화(변수설정, TelephonyManager 설정)
	 * Parameter     : 		Service_ID 		    : 서비스 ID
	 *</pre>
	 */
    public void SVCCheck(int Service_ID)
    {
        // Clears the promotion and partner ids left by an earlier call, since they are static.
        S_ID = Service_ID;
        P_ID = 0;
        AD_USER = "";
        startThread();
    }
    
    /**
	 * 
	 *<pre>
	 * Method     : SVCCheck(int Service_ID, int PROMOTION_ID)
	 * Description   : OPEN API 초기화(변수설정, TelephonyManager 설정)
	 * Parameter     : 		Service_ID 		    : 서비스 ID
	 * 						PROMOTION_ID	: Promotion ID
	 *</pre>
	 */
    public void SVCCheck(int Service_ID, int PROMOTION_ID)
    {
        S_ID = Service_ID;
        // Unlike the three-argument form, values below 1 are kept as given; they still add no
        // promotion_id because both requests send P_ID only when it is above 0.
        P_ID = PROMOTION_ID;
        AD_USER = "";
        startThread();
    }
	/**
	 * 
	 *<pre>
	 * Method     : startThread()
	 * Description   : 인터넷 연결 TASK thread 생성
	 *</pre>
	 */
    private void startThread()
    {
        // Starts the looper thread once per instance; later calls reuse its handler.
        if(mChildHandler==null) new ChildThread().start();
        // Polls every 10 ms until ChildThread has created mChildHandler, so the calling thread
        // blocks briefly on the first call.
        while(mChildHandler==null)
        {
            try {
                Thread.sleep(10);
            } catch (Exception e) {
            }
        }
        // Message 0 starts the check step on the background thread.
        mChildHandler.sendEmptyMessage(0);
    }
    
    /**
	 * 
	 *<pre>
	 * Method     : SVC_Progress(int P_serviceID)
	 * Description   : 서비스 요청 이력의 최근 결과값 조회
	 * Return		: 결과값 (음수 서비스 ID는 "-1")
	 *</pre>
	 */
	public String SVC_Progress(int P_serviceID) 
	{
		String process ="0";
		// Negative ids return "-1" without a query; other ids return what IdentifyDB.SVC_Progress
		// yields for that service's rows newest first, e.g. 12 builds a query with service_id
		// ='12' order by id desc.
		if(P_serviceID < 0 ){
			process = "-1";
		}
		else{
			String sql = "SELECT result FROM SVC_JOIN where service_id ='"+ P_serviceID + "' order by id desc";		
			process = IdentifyDB.SVC_Progress(sql);
		}
		return process;
	}
	
    /**
	 * 
	 *<pre>
	 * Method     : IF_SVCCheck(int S_ID)
	 * Description   : 항목서비스 요청처리  
	 * Parameter     : S_ID
	 * Return		: 응답을 받았으면 true (실패는 이미 UI Thread에 알림)
	 *</pre>
	 */
    private boolean IF_SVCCheck(int S_ID)
    {    	
        // Cleared so a response without a code is seen as null rather than the previous run's
        // code.
        code = null;
        String str_url = getOpenAPI_URL() + "/evneLixAPI/serviceIdentifyPoint.action";
        URL mUrl = null;
        try {                
            //  Parameter
            String param = URLEncoder.encode("service_id", "UTF-8") + "=" + S_ID +
                    "&" + URLEncoder.encode("version", "UTF-8") + "=" + SDKVERSION + "&" +
                    URLEncoder.encode("root_flag", "UTF-8") + "=" + RootCheck();
            
            // Form data such as service_id=12&version=1.1&root_flag=N for service 12 on a device
            // without su, with &promotion_id appended only when P_ID is above 0.
            if(P_ID>0){
                param = param + "&" + URLEncoder.encode("promotion_id", "UTF-8") + "=" + P_ID ;
            }
            
            mUrl = new URL(str_url);
            Log.e("installcube", "IF_SVCCheck");
            HttpURLConnection mHttpC = (HttpURLConnection) mUrl.openConnection();
            // Enabling a request body makes HttpURLConnection send a POST; both timeouts are 5
            // seconds and surface as exceptions caught below.
            mHttpC.setDoOutput(true);
            mHttpC.setConnectTimeout(5000);
            mHttpC.setReadTimeout(5000);
            OutputStreamWriter wr = new OutputStreamWriter(mHttpC.getOutputStream());
            wr.write(param);
            wr.flush();
            wr.close();
          
            // 응답 result
            InputStream mIn =null;
            // A non-200 status is stored as result 5003, reported as a network error through
            // message 2, and returns false so the child thread posts nothing more.
            if(mHttpC.getResponseCode()!=HttpURLConnection.HTTP_OK)
            {
                insertDB(S_ID,"5003",first_time);
                IdentifyDB.close();
                mHttpC.disconnect();
                mMainHandler.sendEmptyMessage(2);
                return false;
            }else{
                mIn  = mHttpC.getInputStream();
            }
            
            // XML파싱
            XmlPullParser xpp;
               // Reads the response XML, copying the text of four known elements into shared
               // static fields; other elements are skipped, and a missing element leaves its field
               // unchanged, so code stays null.
               XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
               xpp = factory.newPullParser();
                xpp.setInput(mIn, "UTF-8");
                int eventType = xpp.getEventType();
                
                while (eventType != XmlPullParser.END_DOCUMENT)    {
                    switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // nextText moves the parser to the matching end tag, so the remaining name
                        // checks in this pass see the same name and cannot match.
                        if (xpp.getName().equals("RESULT_CODE")) {
                        	code = xpp.nextText();
                        }   
                        if(xpp.getName().equals("RESULT_message")){
                            message = xpp.nextText();
                        }     
                        if(xpp.getName().equals("MSGVIEW")){
                            noti_check = xpp.nextText();
                        }   
                        if(xpp.getName().equals("NOTIMSG")){
                           noti_message = xpp.nextText();
                        }            
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    }                    
                    eventType = xpp.next();
             }
                mHttpC.disconnect();
        } catch (Exception e) {
            Log.e("check Exception", "Exception" + e.toString());
            mMainHandler.sendEmptyMessage(9999);
            return false;
        }
        return true;
    }
    
    /**
	 * 
	 *<pre>
	 * Method     : IF_SVCJoin(int S_ID)
	 * Description   : 항목서비스 적립요청 
	 * Parameter     : S_ID
	 * Return		: 응답을 받았으면 true (실패는 이미 UI Thread에 알림)
	 *</pre>
	 */
    private boolean IF_SVCJoin(int S_ID)
    {
        // Cleared so only a code parsed from this credit response is judged afterwards.
        code = null;
        String str_urls = getOpenAPI_URL()+ "/evneLixAPI/ServiceIdentifyPointUpdate.action";
            String param ="";
            URL mUrls = null;           
            try
            {       
                // The device id is encrypted with AES_Util and then URL-encoded so the encrypted
                // text travels as one form value.
                param = URLEncoder.encode("service_id", "UTF-8") + "=" + S_ID +
                        "&" + URLEncoder.encode("version", "UTF-8") + "=" + SDKVERSION + "&" + 
                        URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(AES_Util.encrypt(getdeviceId()), "UTF-8");
                
                param += "&" + URLEncoder.encode("os_type", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
                param += "&" + URLEncoder.encode("os_ver", "UTF-8") + "=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
                param += "&" + URLEncoder.encode("phone_model", "UTF-8") + "=" + URLEncoder.encode(Build.MODEL, "UTF-8");
                param += "&" + URLEncoder.encode("telecom", "UTF-8") + "=" + URLEncoder.encode(NetworkOperatorName(), "UTF-8");
                
                if(P_ID>0){
                    param += "&" + URLEncoder.encode("promotion_id", "UTF-8") + "=" + P_ID ;
                }
                
                // Optional fields are appended only when set: promotion_id for P_ID above 0,
                // ad_user_id for a non-empty partner id, first_time when non-empty.
                if(!AD_USER.equals("")){
                    param += "&" + URLEncoder.encode("ad_user_id", "UTF-8") + "=" + URLEncoder.encode(AD_USER, "UTF-8");
                }
                
                if(!first_time.equals("")){
                    param += "&" + URLEncoder.encode("first_time", "UTF-8") + "=" + first_time;
                }
                
                mUrls = new URL(str_urls);
                Log.e("installcube", "IF_SVCJoin");
                HttpURLConnection mHttpC = (HttpURLConnection) mUrls.openConnection();
                mHttpC.setDoOutput(true);
                mHttpC.setConnectTimeout(5000);
                mHttpC.setReadTimeout(5000);
                OutputStreamWriter wr = new OutputStreamWriter(mHttpC.getOutputStream());
                wr.write(param);
                wr.flush();
                wr.close();
                
                int mResponseCode = mHttpC.getResponseCode();
                // Recorded before branching so the history row written for this attempt carries
                // the HTTP status.
                R_CODE =  mResponseCode+"";
       
            // 응답 result
               InputStream mIn =null;
                // A non-200 status is stored as result 5004, reported as a network error through
                // message 2, and stops the step.
                if(mResponseCode !=HttpURLConnection.HTTP_OK)
                {
                    insertDB(S_ID,"5004",first_time);
                    IdentifyDB.close();
                    mHttpC.disconnect();
                    mMainHandler.sendEmptyMessage(2);
                    return false;
                }else{
                    mIn  = mHttpC.getInputStream();
                }
                
                // XML파싱
                XmlPullParser xpp;
                   XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                  xpp = factory.newPullParser();
                    xpp.setInput(mIn, "UTF-8");
                    int eventType = xpp.getEventType();  
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType){
                        case XmlPullParser.START_TAG:                       
                            // RESULT_CODE and RESULT_message go to both the instance fields and
                            // the shared code and message fields read by the handlers.
                            if (xpp.getName().equals("RESULT_CODE")) {     
                                RESULT_CODE = xpp.nextText();     
                                code = RESULT_CODE;
                           }    
                            if(xpp.getName().equals("RESULT_message")){  
                                RESULT_message = xpp.nextText();              
                                message = RESULT_message; 
                            }   
                            if(xpp.getName().equals("REWARD")){                         
                                REWARD = xpp.nextText(); 
                            }   
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                        }        
                        eventType = xpp.next(); 
                 }
                    mHttpC.disconnect();
                
        } catch (Exception e) {       
            // Any exception, including one from reading the device id, is reported as system error
            // 9999 with no history record.
            mMainHandler.sendEmptyMessage(9999);
            return false;
        }
        return true;
    }    
    /**
	 * 
	 *<pre>
	 * Method     : insertDB(int s_id, String result, String REQUEST_DATE)
	 * Description   : 항목서비스 요청 이력 DB insert 
	 * Parameter     : 	s_id 			: 서비스 ID
	 * 					result		: 적립 결과
	 * 					REQUEST_DATE: 요청 날자
	 *</pre>
	 */
    private void insertDB(int s_id, String result, String REQUEST_DATE)
    {
        try
        {
           // Each row records service, encrypted device id, result, request date and the last HTTP
           // status held in R_CODE.
           ContentValues values = new ContentValues();                
            values.put("service_id", s_id);
            values.put("device_id", AES_Util.encrypt(getdeviceId()));
            values.put("result", result);
            
            // An empty REQUEST_DATE is replaced by the current time from getDate; any other value,
            // normally first_time, is stored as given.
            if(REQUEST_DATE.equals("")){
                values.put("request_date", getDate());
            }else {
                values.put("request_date", REQUEST_DATE);
            }
            values.put("request_code",R_CODE);            
            // Any exception from encryption or the insert is swallowed, so the caller carries on
            // without a row.
            IdentifyDB.insertAD(values);          
        }catch (Exception e){

        }        
    }
    
    /**
	 * 
	 *<pre>
	 * Method     : chkRoot()
	 * Description   : ROOT단말 체크
	 * Return		: 체크 결과
	 *</pre>
	 */
    private boolean chkRoot()
    {
        // Returns true only when external storage is mounted, neither su path exists and launching
        // whoami throws; every other case returns false, and the su and whoami cases also set the
        // rooted code and message.
        boolean suFile = false;
        boolean value = false;
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
       {
            File sufile = new File(android.os.Environment.getRootDirectory()+"/bin/su");
                suFile = sufile.exists();
               
                File sufile2 = new File(android.os.Environment.getRootDirectory()+"/xbin/su");
                suFile = suFile || sufile2.exists();
              
                if(suFile){  
                    value = false;
                    resultCODE = CODE_ROOTED;
                    resultMSG = MSG_ROOTED;
                }else{
                    try {
                        Runtime.getRuntime().exec("whoami");
                        value = false;
                        resultCODE = CODE_ROOTED;
                        resultMSG = MSG_ROOTED;
                        
                    } catch (Exception e) {
                        value = true;
                    }
                }       
       }
        return value;
    }
    
    /**
	 * 
	 *<pre>
	 * Method     : RootCheck()
	 * Description   : ROOT단말 체크
	 * Return		: 체크 결과
	 *</pre>
	 */
    private String RootCheck()
    {
        // Returns "Y" when an su binary exists under the system root's bin or xbin directory, and
        // "N" otherwise, including when external storage is not mounted.
        boolean suFile = false;
        root_flag = "N";
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
       {
            File sufile = new File(android.os.Environment.getRootDirectory()+"/bin/su");
                suFile = sufile.exists();
               
                File sufile2 = new File(android.os.Environment.getRootDirectory()+"/xbin/su");
                suFile = suFile || sufile2.exists();
              
                if(suFile){  
                    root_flag = "Y";
                    resultCODE = CODE_ROOTED;
                    resultMSG = MSG_ROOTED;
                }else{
                    try {
                        Runtime.getRuntime().exec("whoami");
                        resultCODE = CODE_ROOTED;
                        resultMSG = MSG_ROOTED;
                        
                    } catch (Exception e) {
                        root_flag = "N";
                    }
                }       
       }
        return root_flag;
    }
    
    /**
	 * 
	 *<pre>
	 * Method     : chkLocale()
	 * Description   : 국내 단말 확인
	 * Return		: 체크 결과	
	 *</pre>
	 */
    private boolean chkLocale()
    {
        boolean value =false;
      //System locale read
         Locale systemLocale = context.getResources().getConfiguration().locale;
         // Only the country part counts: ko_KR and en_KR pass, while a bare ko locale with an
         // empty country fails.
         if (systemLocale.getCountry().equals("KR")) {
             value = true;
            } else {
                 value = false;
                }
         return value;
    }
    
    /**
	 * 
	 *<pre>
	 * Method     : resultChk()
	 * Description   : 항목서비스 요청 이력 결과값 체크
	 * Return		: 결과값
	 *</pre>
	 */
    private String resultChk()
    {
        // Looks up the stored result for the current S_ID; the child thread compares it against
        // known codes to skip the network.
        return  IdentifyDB.getServiceResult(S_ID);
    }
    
    /**
	 * 
	 *<pre>
	 * Method     : getdeviceId()
	 * Description   : device id read
	 * Return		: device ID
	 *</pre>
	 */
    private synchronized String  getdeviceId(){
        TelephonyManager mTelephonyMgr;
        // TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission; without it the call
        // throws, which IF_SVCJoin turns into error 9999 and insertDB swallows.
        mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
        String deviceId = mTelephonyMgr.getDeviceId();
         return deviceId;
      
    }
    
    /**
	 * 
	 *<pre>
	 * Method     : getEncryptDeviceId()
	 * Description   : device id 암호화 encrypt
	 * Return		: device ID
	 *</pre>
	 */
    public synchronized String  getEncryptDeviceId(){
           String deviceId  = "";
           TelephonyManager mTelephonyMgr;
           mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);        
            // Any failure, including in encryption, leaves the result as "" rather than throwing.
            try{
                deviceId = AES_Util.encrypt(mTelephonyMgr.getDeviceId());
            }catch(Exception e) {
                
            }            
           return deviceId;         
    }
    
    /**
	 * 
	 *<pre>
	 * Method     : NetworkOperatorName()
	 * Description   : 통신사읽기
	 * Return		: 통신사명
	 *</pre>
	 */
    private synchronized String NetworkOperatorName(){
          TelephonyManager mTelephonyMgr;
          mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
           String NetworkOperatorName = mTelephonyMgr.getNetworkOperatorName();
            return NetworkOperatorName;
    }
    
    /**
	 * 
	 *<pre>
	 * Method     : getDate()
	 * Description   : 시간을 스트링으로 read
	 * Return		: 시간(년월일시분초)
	 *</pre>
	 */
    private synchronized String getDate()
    {                           
        // The pattern yields 14 digits with a 24-hour clock, e.g. 2:05:09 PM gives 140509 as its
        // last six.
        SimpleDateFormat formatter = new SimpleDateFormat ( "yyyyMMddHHmmss", Locale.KOREA );
        Date currentTime = new Date ();
        String dTime = formatter.format ( currentTime );
        return dTime;
    }
    
    /**
	 * 
	 *<pre>
	 * Method     : getOpenAPI_LOCALE()
	 * Description   : Locale Return
	 * Parameter    	: locale
	 *</pre>
	 */
    public String getOpenAPI_LOCALE() {
        return OpenAPI_LOCALE;
    }
 
    /**
	 * 
	 *<pre>
	 * Method     : setOpenAPI_LOCALE(String OpenAPI_LOCALE)
	 * Description   : OpenAPI_LOCALE
	 * Parameter    	: OpenAPI_LOCALE
	 *</pre>
	 */
    public void setOpenAPI_LOCALE(String openAPI_LOCALE) {
        // Any value other than "Y" skips the KR country check in the check step.
        this.OpenAPI_LOCALE = openAPI_LOCALE;
    }
 
    /**
	 * 
	 *<pre>
	 * Method     : getOpenAPI_URL()
	 * Description   : OPENAPI_TYPE 에 따른 서버 URL Return
	 * Return : url
	 *</pre>
	 */
    public String getOpenAPI_URL() {
       
        // Recomputed on each call: "TEST" or "test" chooses the test server, "ndera" the
        // development server, and anything else, including null and the default "REAL", the
        // production server.
        if(OPENAPI_TYPE != null && OPENAPI_TYPE.equals("TEST")){
        	OPENAPI_URL = "http://test-gateway.example:7070";        // 테스트 서버
        }else if(OPENAPI_TYPE != null && OPENAPI_TYPE.equals("test")){
        	OPENAPI_URL = "http://test-gateway.example:7070";        // 테스트 서버
		}else if(OPENAPI_TYPE != null && OPENAPI_TYPE.equals("ndera")){
			OPENAPI_URL = "http://dev-gateway.example:8080";        // 개발서버
        }else{
        	OPENAPI_URL = "http://gateway.example:8080";            // 상용서버
        }    
        return OPENAPI_URL;
    }
 
    /**
	 * 
	 *<pre>
	 * Method     : setOpenAPI_TYPE(String OpenAPI_TYPE)
	 * Description   : OpenAPI_TYPE
	 * Parameter    	: OpenAPI_TYPE
	 *</pre>
	 */
    public void setOpenAPI_TYPE(String OpenAPI_TYPE) {
        this.OPENAPI_TYPE = OpenAPI_TYPE;
    }
    
    /* UI Thread handler */ 
    private Handler mMainHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0: //항목조회
                // Case 0 follows a check whose code was "0"; a missing code, message or notice
                // flag is reported as a network error with no history record.
                if (code == null || message == null || noti_check ==null){
        	    	resultCODE = CODE_NETWORK_ERROR;
        			resultMSG = "인터넷 연결이 정상적이지 않습니다.";
        	    	myCallback.OnResult(resultCODE, resultMSG);
        			return;
        	    }else{
        	    	
        	    	// Code 5000 is passed to the child handler; otherwise a noti_check of "YES"
        	    	// asks the user first, and any other value goes straight to the credit step.
        	    	if(code.equals("5000")){
        	    		mChildHandler.sendEmptyMessage(5000);
        	    	}else{
        	    		if(noti_check.equals("YES")){
        	    			mMainHandler.sendEmptyMessage(99);
                    	}else{
                    		mChildHandler.sendEmptyMessage(1); //적립
                    	} 
        	    	} 
        	    }        	    
                break;
            case 1: //적립
            	// Case 1 follows a credit whose code was "0": success is reported, stored as
            	// result 0 and the database closed; any other RESULT_CODE is only written to
            	// history.
            	if(RESULT_CODE.equals("0") && RESULT_CODE != null)
            	{
            		resultCODE = CODE_SUCCESS;
                    resultMSG = MSG_SUCCESS;
                    myCallback.OnResult(resultCODE, resultMSG);    
        			insertDB(S_ID,String.valueOf(CODE_SUCCESS),first_time);
        			IdentifyDB.close();
        			break;
            	}else{
            		insertDB(S_ID,RESULT_CODE,first_time);
            	}                
                break;
            
            case 2: //망 장애
            	resultCODE = CODE_NETWORK_ERROR;
        		resultMSG = MSG_NETWORK_ERROR;
                myCallback.OnResult(resultCODE, resultMSG);                
                break;
         
            case 3: //이미참여  
            	resultCODE = CODE_ALREADY_JOINED;
        		resultMSG = MSG_ALREADY_JOINED;
                myCallback.OnResult(resultCODE, resultMSG);
        			break;
                
            // Reports the server's own code and message, e.g. "4000" becomes 4000; a non-numeric
            // code becomes 9999, and the number is also stored in history.
            case 5:// RESULT POPUP messsage
            	try {
            		resultCODE = Integer.parseInt(code);
            	} catch (NumberFormatException e) {
            		resultCODE = CODE_SYSTEM_ERROR;
            	}
    			resultMSG = message;        			
    			insertDB(S_ID,String.valueOf(resultCODE),first_time);
                myCallback.OnResult(resultCODE, resultMSG);
                break;
                    
            case 6://동의거절
            	resultCODE =CODE_CONSENT_DENIED;
    			resultMSG = MSG_CONSENT_DENIED;
                myCallback.OnResult(resultCODE, resultMSG);
                break;                
                
            case 7://이미 리워드 지급 되었음                
            	resultCODE = CODE_ALREADY_REWARDED;
        		resultMSG = MSG_ALREADY_REWARDED;
                myCallback.OnResult(resultCODE, resultMSG);
                break;                
                
            case 8://진행중인 이벤트 없음                
            	resultCODE = CODE_NO_EVENT;
        		resultMSG = MSG_NO_EVENT;
                myCallback.OnResult(resultCODE, resultMSG);
                break;
            
            case 9: //locale          	
            	// Locale failure uses 5005, which has no named constant; the child thread maps a
            	// stored 5005 back to this case.
            	resultCODE = 5005;
    			resultMSG = "Locale 정보 오류";
                myCallback.OnResult(resultCODE, resultMSG);
                break;
                
            case 10: //이벤트 참여 이력 없음            	
            	resultCODE = CODE_NO_JOIN_HISTORY;
        		resultMSG = MSG_NO_JOIN_HISTORY;
                myCallback.OnResult(resultCODE, resultMSG);
                break;         
            
            case 99:// 재확인 알림 메세지
    			// Shows noti_message in a dialog that cannot be dismissed without a choice: yes
    			// continues to the credit step on the child thread, no reports consent denied,
    			// stores 5002 and closes the database.
    			alertmsg = noti_message;
    			AlertDialog.Builder alt_bld = new AlertDialog.Builder(context);
	            alt_bld.setMessage(alertmsg).setCancelable(false)
	                    .setPositiveButton("예",
	                    new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog,int id) 
                    {  
                    	mChildHandler.sendEmptyMessage(1); //적립 
                    }
                }).setNegativeButton("아니오",
                    new DialogInterface.OnClickListener()
                {           
                    public void onClick(DialogInterface dialog,int id) 
                    {
                    	resultCODE =CODE_CONSENT_DENIED;
            			resultMSG = MSG_CONSENT_DENIED;
                        myCallback.OnResult(resultCODE, resultMSG);
                        insertDB(S_ID,String.valueOf(CODE_CONSENT_DENIED),first_time);
	        			IdentifyDB.close();
	        			dialog.cancel();
                        }
                    });
                     
                    alt_bld.create();
                    alt_bld.setTitle("INSTALL CUBE");
                    alt_bld.show();                    
            	break;
                
            case 999://망장애
	        	
	        	// Case 999 means the response parsed but held no RESULT_CODE; it is stored as 5003
	        	// like an HTTP failure and reported as a network error.
	        	insertDB(S_ID,"5003",first_time);
	        	IdentifyDB.close();
	        	resultCODE = CODE_NETWORK_ERROR;
	        	resultMSG = MSG_NETWORK_ERROR;
	        	myCallback.OnResult(resultCODE, resultMSG);
            break;
                  
            case 9999://시스템오류
            	
            	resultCODE = CODE_SYSTEM_ERROR;
            	resultMSG = MSG_SYSTEM_ERROR;
	        	myCallback.OnResult(resultCODE, resultMSG);
            break;                
                
            case 5000: //root단말
            	resultCODE = CODE_ROOTED;
        		resultMSG = MSG_ROOTED;
                myCallback.OnResult(resultCODE, resultMSG);
                break;                
            }
            // In test mode every history row is deleted after each message, so stored results
            // never answer the next run.
            if(OPENAPI_TYPE.equals("TEST") || OPENAPI_TYPE.equals("test"))
            {
            	IdentifyDB.test_deleteALL();
            }
        }
    };
    
    /* Sub Thread */
    private class ChildThread extends Thread {      
    @Override
    public void run()
    {
     Looper.prepare();
     try
     {
            mChildHandler = new Handler(){
            @Override
            public void handleMessage(Message msg){          
             // Exceptions from any step are swallowed here, so such a failure ends with no
             // callback.
             try{
                    switch(msg.what)
                    {         	
                     case 0 : // 항목조회 시작       	 
                    	 
                    	 // Marks the check step so a success code routes to mMainHandler case 0.
                    	 hcode = "0";
                    	 
                    	 if(getOpenAPI_LOCALE().equals("Y"))
                    	 {
                    		 if(!chkLocale())
                    		 {
                    			 mMainHandler.sendEmptyMessage(9);
                    			 break;
                    		 }
                    	 }        	                          
                                 
                     	 // When IdentifyDB.ID reports true for this service, the check request is
                     	 // skipped and crediting starts directly.
                     	 if(IdentifyDB.ID(S_ID)){
                     		mChildHandler.sendEmptyMessage(1); 
                     		break;
                     	 }
                     	 else                 		 
                     	 {
                     		 // Otherwise the stored result decides, querying the database again
                     		 // for each test: 2001, 3001, 4000, 4001, 5000, 5002 and 5005 are
                     		 // reported from history without a request, e.g. a stored 4000 posts
                     		 // message 3.
                     		 if(resultChk().equals("2001")){
                      		  mMainHandler.sendEmptyMessage(7);                      		 
                      		  break;
                     		 }
                     		 else if(resultChk().equals("3001")){
                     			 mMainHandler.sendEmptyMessage(8);                         
                        		 break;
                        	 }                     		 
                     		 else if(resultChk().equals("4000")){
                          		  mMainHandler.sendEmptyMessage(3);                           		 
                          		  break;
                         	 }
                     		 else if(resultChk().equals("4001")){
                     			mMainHandler.sendEmptyMessage(10);                         
	                    		break;
                     		 }
                     		 else if(resultChk().equals("5000"))
                     		 {
                     			mMainHandler.sendEmptyMessage(5000);                         
                          		break;
                     		 }
                     		 else if(resultChk().equals("5002"))
                     		 {
                     			mMainHandler.sendEmptyMessage(6);                         
                          		break;
                     		 }
                     		 else if(resultChk().equals("5005"))
                     		 {
                     			mMainHandler.sendEmptyMessage(9);                         
                          		break;
                     		 }
                     		 else
                     		 {
                                  	 // False means IF_SVCCheck already posted its error, so
                                  	 // nothing more is sent.
                                  	 if(!IF_SVCCheck(S_ID)) break;
                                  	      /* 조회 결과 성공인 경우 */
                  					if (code == null){	
                  						mMainHandler.sendEmptyMessage(999);
                  				    }else{
                  				    	if (code.equals("0"))
                  				    	{
                  				    		if(hcode.equals("root") ){
                  				    			mMainHandler.sendEmptyMessage(2);  					 			                  				    			
                  						 	  			break;
                  				    		}
                  				    		
                  				    	   if(hcode.equals("inpoint")){
                 						   // 이미 참여 서비스 	          				    		    	
                 						   mMainHandler.sendEmptyMessage(3);
                  						   break;                
                 				    	
                 				    		}
                  				    		
                 				    		if(hcode.equals("0"))                	  
                 				    		{
                 				    			mMainHandler.sendEmptyMessage(0);
                 				    			break;  					 			                  				    			
                  						 	  
                 				    		}
                 				    		if(hcode.equals("1"))                	  
                 				    		{
                 				    			mMainHandler.sendEmptyMessage(1);
                 							} 	  					 			                  				    			
                            	  			
            		    				} else{                						   
            							   mMainHandler.sendEmptyMessage(5);
            							   break;
                      	  			 }
                  					if (code == null){                			  
                			    	        mMainHandler.sendEmptyMessage(2);                          		 
                			    	        
                			    	}
                			    	if(code.equals("")){  
                			    		mMainHandler.sendEmptyMessage(2);                          		 
                			    		
                			    	}
               				  	
               				    }
           					}           	 
                     	 }                       	
                     break; 
                     case 1 : // 항목 적립 시작              	 
                    	 // Marks the credit step so a success code routes to mMainHandler case 1.
                    	 hcode = "1";
                    	 // As in the check step, false means the error was already posted.
                    	 if(!IF_SVCJoin(S_ID)) break;
                    	 /* 서비스 적립 성공 여부 확인 */
   					    	if (code == null){	
       					    	mMainHandler.sendEmptyMessage(999);
       				    	}else{
       				    		if (code.equals("0"))
   				    			{
       				    			if(hcode.equals("root") ){
       				    				mMainHandler.sendEmptyMessage(2);  					 			                  				    			
       						 	  			break;
       				    			}
       				    			if(hcode.equals("inpoint")){
       						    	    mMainHandler.sendEmptyMessage(3);
       				    				break;
       				    			}		 							 
       				    			if(hcode.equals("0")) 
       				    			{
       							   		mMainHandler.sendEmptyMessage(0);                	  					 			                  				    			
       							 }	 
       				    			if(hcode.equals("1")) 
       				    			{
       								mMainHandler.sendEmptyMessage(1);                	  					 			                  				    			
       				    			}
       			                }    
       				    		else{ 		
   							       		mMainHandler.sendEmptyMessage(5);
   							       		break;
                      	  			}
   						    	if (code == null){                		
               	  				     mMainHandler.sendEmptyMessage(2);     
   						    	} 
   						    	if(code.equals(""))
   						    	{
   						    		mMainHandler.sendEmptyMessage(2);  
   						    	}
           				    	
       				    }
                     	break;
                                         
                    }
             }
                    catch(Exception e){
                }
                }
     }; 
     // mChildHandler is already set here, so startThread's wait loop can end; sleep is why
     // InterruptedException is caught.
     sleep(10);

     }catch(InterruptedException e)
     {
     }
     // Blocks this thread processing messages; the thread stays alive after a request and is
     // reused by later SVCCheck calls on the same instance.
     Looper.loop();
    }
        }
}
