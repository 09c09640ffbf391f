/*
 * Sends one registration request on a background thread and handles the reply on the UI thread.
 * The command chosen in the constructor picks both the HTTP method and path in postData and the
 * branch in onProgressUpdate. postData stores the HttpResponse in a field and publishes the body
 * text. onProgressUpdate then reads the status code from that same field, so it relies on postData
 * having run first. Replies update SharedPrefsUtil and ProductRef flags and open dialogs through
 * DialogSwitch.
 */
package evvavik.pub;

import android.content.Context;
import android.os.AsyncTask;

import com.evvavik.dev.R;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import evvavik.HTTP_CMD;
import evvavik.SCREEN_TYPE;
import evvavik.com.mainpage.EvvaVikActivity;
import evvavik.com.mainpage.ProductRef;
import evvavik.ou21010518.SharedPrefsUtil;

public class RegHttpTask  extends AsyncTask<String, String, Double> {
	/**
	 * Written on the worker thread in postData and read later in onProgressUpdate; it stays null
	 * when the request fails or the command has no request branch.
	 */
	HttpResponse response = null;
	Context context;
	HTTP_CMD CMD;
	public RegHttpTask(Context context,HTTP_CMD cmd )
	{
		this.context = context;
		CMD = cmd;
	}
    @Override
    protected Double doInBackground(String... urls) {
    	// Only the first string is used, as the request body.
    	postData(urls);
		return null;
    }
    
    @Override
    protected void onPostExecute(Double result){
    }
    @Override
    protected void onProgressUpdate(String... progress) {
        // A null body covers every failure: a network exception, an unparsable entity, a missing
        // entity or a command that sent nothing. The error dialog appears only once for as long as
        // ProductRef.had_show_server_errmsg stays true.
        if(progress[0] == null)//Error
        {
        	if(!ProductRef.had_show_server_errmsg)
        	{
        		ProductRef.had_show_server_errmsg = true;
        		DialogSwitch.info((EvvaVikActivity)ProductRef.cur_activity,POP.CHECK_EVVAVIK.ordinal());   
        	}
            return;
        }
        // Any status other than 200, 409 or 404 falls to default and is ignored.
        switch(response.getStatusLine().getStatusCode())
        {
        case HttpStatus.SC_OK://200
        	switch(CMD)
        	{
        	case QUERY:
        		String [] keyAry = {   					
    					SharedPrefsUtil.REG_FIRST_NAME,SharedPrefsUtil.REG_LAST_NAME,
    					SharedPrefsUtil.REG_GANDER_BOOL,SharedPrefsUtil.REG_COUNTRY
    			};
        		System.out.println("POST SC_OK----------------------------");
	        	String xmlStr = progress[0];
    			ParseXMLString.getNodeData(context,xmlStr,keyAry);
    			ProductRef.getRegAcount = true;
	        	break;
        	case REG_CONFIRM:
        		System.out.println("REG_CONFIRM: OK");
        		String [] keyAry1 = {SharedPrefsUtil.REG_EMAIL_CONFIRED};
	        	String xmlStr1 = progress[0];
    			ParseXMLString.getNodeData(context,xmlStr1,keyAry1);
    			// The confirmation flag is read back from preferences after parsing and defaults
    			// to "0". Only the exact string "1" turns off lite mode and stores false under
    			// "Basic"; any other value asks for the mail to be resent.
    			String eamilCONFIRED = (String) SharedPrefsUtil.getValue(context, SharedPrefsUtil.REG_EMAIL_CONFIRED, "0");
    			if(eamilCONFIRED.equals("1"))
    			{
    				ProductRef.isLiteVersion = false;
    				SharedPrefsUtil.putValue(context, "Basic", ProductRef.isLiteVersion );//false=>basic version
    				DialogSwitch.info((EvvaVikActivity)ProductRef.cur_activity,POP.UPDATA_OK.ordinal());  //change Litev=>basicV
    			}else{//resend mail for confirm
    				DialogSwitch.info((EvvaVikActivity)ProductRef.cur_activity,POP.RESEND_EMAIL.ordinal());
    			}
        		break;
        	case RESEND:
        		DialogSwitch.info((EvvaVikActivity)ProductRef.cur_activity,POP.CHECK_EMAIL.ordinal());  
        		break;
        	case REGISTER:
        		ParseXMLString.messageCode( progress[0]);
        		System.out.println("REGISTER: OK");
        		DialogSwitch.info((EvvaVikActivity)ProductRef.cur_activity,POP.CHECK_EMAIL.ordinal());
        		// After a successful registration the stored birth value is copied to
        		// REG_BIRTH_BE_SET, with "0" used when none is stored.
        		String bb= SharedPrefsUtil.getValue(context, SharedPrefsUtil.REG_BIRTH, "0");
        		SharedPrefsUtil.putValue(context, SharedPrefsUtil.REG_BIRTH_BE_SET,bb);
        		break;
        	case GET_MODEEL_NAME:
        		ProductRef.modelName_str = ParseXMLString.modelName( progress[0],"model");
        		DialogSwitch.info((EvvaVikActivity)ProductRef.cur_activity,POP.DEVICE_MODEL.ordinal());
        		break;
        	}
        	break;
        case HttpStatus.SC_CONFLICT://409
        	switch(CMD)
        	{
        		case REGISTER:
        			ParseXMLString.messageCode( progress[0]);
        			DialogSwitch.info((EvvaVikActivity)ProductRef.cur_activity,POP.CHECK_EMAIL.ordinal());
        			break;
        		case QUERY:
        			 System.out.println("QUERY: \ufffd\u0224\ufffdw\ufffds\ufffdb\ufffd\ufffd email \ufffd\ufffd\ufffdT\ufffd{");
        			 DialogSwitch.info((EvvaVikActivity)ProductRef.cur_activity,POP.CHECK_EMAIL.ordinal());
        			break;
        		case REG_CONFIRM:
        			 System.out.println("REG_CONFIRM: \ufffd\ufffdU");
        			break;
        	}
        	break;
        case HttpStatus.SC_NOT_FOUND://404
        	{
        	switch(CMD)
        	{
        	case QUERY:
	        	String xmlStr = progress[0];
	        	System.out.println(xmlStr);
	        	System.out.println("POST SC_NOT_FOUND ----------------------------");
	        	
	        	// Only a body that is exactly "Not Found" resets the stored profile. The gender
	        	// flag is set to "1" while the other fields are nulled, and the flags make the
	        	// screen refresh and mark the account as checked.
	        	if(xmlStr.equals("Not Found"))//if query user from server
	    		{
		    		SharedPrefsUtil.putValue(context, SharedPrefsUtil.REG_FIRST_NAME,null);
		    		SharedPrefsUtil.putValue(context, SharedPrefsUtil.REG_LAST_NAME, null);
					SharedPrefsUtil.putValue(context, SharedPrefsUtil.REG_GANDER_BOOL, "1");
					SharedPrefsUtil.putValue(context, SharedPrefsUtil.REG_COUNTRY, null);
					SharedPrefsUtil.putValue(context, SharedPrefsUtil.REG_PRODUCT_MODEL, null);
					SharedPrefsUtil.putValue(context, SharedPrefsUtil.REG_PRODUCT_SN, null);
					SharedPrefsUtil.putValue(context, SharedPrefsUtil.REG_PURCHASE, null);
					ProductRef.refashScreen = true;
					ProductRef.getRegDataFromServer = false;
					ProductRef.getRegAcount = true;
	    		}
	        	break;
        	case REG_CONFIRM:
        		// A 404 on confirmation sends the user back to the registration page.
        		ProductRef.setScreenType(SCREEN_TYPE.REG_PAGE);
        	}
	        }
        	
        	break;
        default:
        	break;
        }
    }
    public void postData(String[] mName) {
        
        BasicHttpParams httpParameters  = new BasicHttpParams();
        response = null;
        // Set the timeout in milliseconds until a connection is established.
    	int timeoutConnection = 3000;
    	// Only the connect timeout is set, at 3000 ms; no read timeout is configured here.
    	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
    	
    	HttpClient httpClient = new DefaultHttpClient(httpParameters);
        
    	// The JVM system property evvavik.reg.url overrides the server URI from resources when
    	// present.
    	String SERVER_URI = System.getProperty("evvavik.reg.url", context.getResources().getString(R.string.SERVER_URI));
		
	    StringEntity se = null;
	    String str = null;
        try {  
        	// The body entity is built for every command, but the GET branch never attaches it.
        	se = new StringEntity(mName[0],"UTF-8" ); 
        	 
	        switch(CMD)
	        {
		        case REGISTER:
			        {
			        // The account is addressed by the email stored in preferences, so a missing
			        // email puts "null" in the path.
			        HttpPut put = new HttpPut(SERVER_URI+"/user/"+(String)SharedPrefsUtil.getValue(context, SharedPrefsUtil.REG_EMAIL, null)   );
				    put.addHeader("Content-Type", "text/xml; charset=UTF-8");
				    put.setEntity(se);
			        response = httpClient.execute(put);
			        }
			        break;
			    case QUERY:
			    // QUERY and REG_CONFIRM post to the same path and differ only in how the reply is
			    // handled.
			    case REG_CONFIRM:
			        {
				        HttpPost post = new HttpPost(SERVER_URI+"/query" );
				        post.addHeader("Content-Type", "text/xml; charset=UTF-8");
				        post.setEntity(se);
				        response = httpClient.execute(post);
				        break;	
			        }
			     case RESEND:
			        {
				        HttpPost post = new HttpPost(SERVER_URI+"/resend" );
				        post.addHeader("Content-Type", "text/xml; charset=UTF-8");
				        post.setEntity(se);
				        response = httpClient.execute(post);
				        break;	
			        }
			     case GET_MODEEL_NAME :
				        {
					    	HttpGet get = new HttpGet(SERVER_URI +"/models/OU-8001AN");
					    	System.out.println(SERVER_URI+"/models/OU-8001AN");
					        response = httpClient.execute(get); 
					        break;
				        }
	        }	
	        
	        // With no response, str keeps its null and is reported as an error.
	        if(response != null)
	        {
		        HttpEntity entity = response.getEntity();
		        str = null;
		        try {
			        if(entity != null)
			        {
				        System.out.println("-------------------");
		                str = EntityUtils.toString(entity);
              	}
		        } catch (ParseException e) {
		                str = null;
		        } catch (IOException e) {
		                str = null;
		        }
	        }
		} catch (ClientProtocolException e) {
			str = null;
        } catch (IOException e) {
        	str = null;
        } finally {
        	// Shutting down the connection manager here runs after the body has been read, whether
        	// or not the request succeeded.
        	httpClient.getConnectionManager().shutdown();
        };
		// publishProgress hands the body to onProgressUpdate on the UI thread.
		publishProgress(str); // Calls OnProgressUpdate()
    }
   
	
}
