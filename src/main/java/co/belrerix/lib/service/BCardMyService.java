/*
 * Keeps the user's own business cards in step with a remote REST API and the local database.
 * getMyBCards pulls cards changed since a stored date, turns each card's media into Media rows and
 * writes them through BusinessCardTable, then records the newest creation date in UpdateDateTable.
 * getMyBCard does the same for a single revision. createMyBCard, updateMyBCard, sendBCard and
 * deleteMyBCard send work taken from a Queue entry and return an HTTP status code, where a local
 * failure becomes 400 or 503. createMyBCardJson and createSendMyBCardjson build JSON strings for
 * outgoing bodies, and an updateMyBCard conflict falls back to a full getMyBCards refresh.
 */
package co.belrerix.lib.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import co.belrerix.lib.database.table.BusinessCardHandleTable;
import co.belrerix.lib.database.table.BusinessCardTable;
import co.belrerix.lib.database.table.UpdateDateTable;
import co.belrerix.lib.entities.BusinessCard;
import co.belrerix.lib.entities.Media;
import co.belrerix.lib.entities.Queue;
import co.belrerix.lib.entities.support.BusinessCardHandleSupport;
import co.belrerix.lib.entities.support.BusinessCardSupport;
import co.belrerix.lib.entities.support.MediaSupport;
import co.belrerix.lib.entities.support.UpdateDateSupport;
import co.belrerix.lib.service.utils.ServiceUtils;
import co.belrerix.lib.service.utils.entities.BCardUtils;
import co.belrerix.lib.utils.Const;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so each call builds its own HttpClient and table objects, and instances carry
 * no state between calls.
 */
public class BCardMyService {
	
   /**
    * Errors never reach the caller: any status other than 200 or 206 is ignored, and every
    * exception is printed and swallowed, so a failed sync leaves the tables and the stored date as
    * they were.
    */
   public void getMyBCards(Context activity, String lastUpdatedDate){
		
		// Stays null when the list is empty, and then the stored sync date is left untouched.
		Date updateDate = null;
		HttpClient client = ServiceUtils.getHttpClient();
        HttpGet request = new HttpGet();
        request.addHeader("Accept","application/json");
        request.addHeader("X-Requested-With","XMLHttpRequest");
        request.setHeader("Authorization", ServiceUtils.getAuth(activity));
        request.setHeader("Accept-Language", ServiceUtils.getAcceptLanguage());
        try {	
		    // The date goes into a query string, so characters such as ':' become "%3A" and '+'
		    // becomes "%2B", which a server would otherwise read as a space.
		    String econdeDate = URLEncoder.encode(lastUpdatedDate, "utf-8");
	    	request.setURI(new URI("https://api.cardsync.example/api/1/bcard/me/?last_update="+ econdeDate));
	    	HttpResponse response = client.execute(request);
	    	if(response.getStatusLine().getStatusCode() == 200 || response.getStatusLine().getStatusCode() == 206 ){
	    		// getMyBCard uses the same date pattern. A creation date in another shape makes
	    		// Gson throw, and the catch below then drops the whole batch, not just one card.
	    		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ").create();
		    	Type collectionType = new TypeToken<List<BCardUtils>>(){}.getType();
			    List<BCardUtils> list = gson.fromJson(ServiceUtils.convertStream(response.getEntity().getContent(),response.getFirstHeader("Content-Encoding")), collectionType);
			    // oldest first, so the last one processed holds the newest creation date
			    Collections.sort(list, new MyBCardComparator());
				// After the sort, updateDate ends up holding the last card's creation date. Each
				// card is stored on its own, so cards before a failing one are already written
				// when an exception stops the loop.
				for(int i =0 ; i < list.size(); i++){
					 updateDate = list.get(i).getCreatedAt();
					 Media companyLogo = null;
					 Media userImage = null;
					 Media bCardImage = null;
					 // The three blocks copy each server media descriptor into a Media row linked
					 // to the card by its id. The empty path marks the file as not yet on the
					 // device, and createMyBCardJson leaves out media with an empty path, so these
					 // rows are not sent back until a local file path is set.
					 if(list.get(i).getCompanyLogo() != null){
						 companyLogo = new Media();
						 companyLogo.setId(list.get(i).getCompanyLogo().getId());
						 companyLogo.setFileName(list.get(i).getCompanyLogo().getFileName());
						 companyLogo.setIdModule(list.get(i).getIdBCard());
						 companyLogo.setMimeType(list.get(i).getCompanyLogo().getMymeType());
						 companyLogo.setPath("");
						 companyLogo.setSize(list.get(i).getCompanyLogo().getSize());
						 companyLogo.setUrl(list.get(i).getCompanyLogo().getUrl());
					 }
					 if(list.get(i).getUserImage() != null){
						 userImage = new Media();
						 userImage.setId(list.get(i).getUserImage().getId());
						 userImage.setFileName(list.get(i).getUserImage().getFileName());
						 userImage.setIdModule(list.get(i).getIdBCard());
						 userImage.setMimeType(list.get(i).getUserImage().getMymeType());
						 userImage.setPath("");
						 userImage.setSize(list.get(i).getUserImage().getSize());
						 userImage.setUrl(list.get(i).getUserImage().getUrl());
					 }
					 if(list.get(i).getImageBCard() != null){
						 bCardImage = new Media();
						 bCardImage.setId(list.get(i).getImageBCard().getId());
						 bCardImage.setFileName(list.get(i).getImageBCard().getFileName());
						 bCardImage.setIdModule(list.get(i).getIdBCard());
						 bCardImage.setMimeType(list.get(i).getImageBCard().getMymeType());
						 bCardImage.setPath("");
						 bCardImage.setSize(list.get(i).getImageBCard().getSize());
						 bCardImage.setUrl(list.get(i).getImageBCard().getUrl());
					 }
					 BusinessCardTable table = new BusinessCardTable();
					 // Deleted cards are not filtered out here; the deleted flag is passed on to
					 // the table along with the card.
					 table.addMyBusinessCardFromJson(list.get(i), companyLogo, userImage, bCardImage, list.get(i).isDeleted());
				}
				if(updateDate != null){
					 UpdateDateTable updatedtable = new UpdateDateTable();
					 // The key pair "-" and BCARD_MY must match what updateMyBCard reads back
					 // before it calls this method after a conflict.
					 updatedtable.addOrReplaceUpdateDate("-", UpdateDateSupport.BCARD_MY, updateDate);
			    }
	    	}
	    	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
   
   /**
    * Unlike the other calls, this request has no Authorization header and no status check. The
    * body is parsed whatever the code, and any exception is printed and swallowed.
    */
   public void getMyBCard(String uuid, String _rev ){
	  	
		HttpClient client = ServiceUtils.getHttpClient();
        HttpGet request = new HttpGet();
        request.addHeader("Accept","application/json");
        request.addHeader("X-Requested-With","XMLHttpRequest");
        request.setHeader("Accept-Language", ServiceUtils.getAcceptLanguage());
        try {
        	// The id and revision are joined into the path as given, with no URL encoding.
        	request.setURI(new URI("https://api.cardsync.example/api/1/bcard/me/" + uuid + "/revisions/" + _rev + "/"));	
        	HttpResponse response = client.execute(request);
        	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ").create();
    		// The same media mapping as in getMyBCards follows, for one card.
    		BCardUtils bCardUtils = gson.fromJson(ServiceUtils.convertStream(response.getEntity().getContent(),response.getFirstHeader("Content-Encoding")), BCardUtils.class);
	        Media companyLogo = null;
	        Media userImage = null;
	        Media bCardImage = null;
	        if(bCardUtils.getCompanyLogo() != null){
		     	companyLogo = new Media();
		     	companyLogo.setId(bCardUtils.getCompanyLogo().getId());
		     	companyLogo.setFileName(bCardUtils.getCompanyLogo().getFileName());
		     	companyLogo.setIdModule(bCardUtils.getIdBCard());
		     	companyLogo.setMimeType(bCardUtils.getCompanyLogo().getMymeType());
		     	companyLogo.setPath("");
		     	companyLogo.setSize(bCardUtils.getCompanyLogo().getSize());
		     	companyLogo.setUrl(bCardUtils.getCompanyLogo().getUrl());
		    	}
	       if(bCardUtils.getUserImage() != null){
		       userImage = new Media();
		       userImage.setId(bCardUtils.getUserImage().getId());
		       userImage.setFileName(bCardUtils.getUserImage().getFileName());
		       userImage.setIdModule(bCardUtils.getIdBCard());
		       userImage.setMimeType(bCardUtils.getUserImage().getMymeType());
		       userImage.setPath("");
		       userImage.setSize(bCardUtils.getUserImage().getSize());
		       userImage.setUrl(bCardUtils.getUserImage().getUrl());
	       }
	       if(bCardUtils.getImageBCard() != null){
		        bCardImage = new Media();
		        bCardImage.setId(bCardUtils.getImageBCard().getId());
		        bCardImage.setFileName(bCardUtils.getImageBCard().getFileName());
		        bCardImage.setIdModule(bCardUtils.getIdBCard());
		        bCardImage.setMimeType(bCardUtils.getImageBCard().getMymeType());
		        bCardImage.setPath("");
		        bCardImage.setSize(bCardUtils.getImageBCard().getSize());
		        bCardImage.setUrl(bCardUtils.getImageBCard().getUrl());
	        }
	       BusinessCardTable myBcardtable = new BusinessCardTable();
	       myBcardtable.addMyBusinessCardFromJson(bCardUtils, companyLogo, userImage, bCardImage, bCardUtils.isDeleted());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the server status on a reply, 400 when the reply body is not a JSON object, and 503
	 * for any other exception, including a missing body file or a non-numeric local id.
	 */
	public int createMyBCard(Context activity, Queue queue){
		HttpClient client = ServiceUtils.getHttpClient();
        HttpPost request = new HttpPost();
        HttpResponse response;
        int statusCode;
        request.addHeader("Accept","application/json");
        request.addHeader("X-Requested-With","XMLHttpRequest");
        request.setHeader("Authorization", ServiceUtils.getAuth(activity));
        request.setHeader("Accept-Language", ServiceUtils.getAcceptLanguage());
        try {
        	request.setURI(new URI("https://api.cardsync.example/api/1/bcard/me/"));
        	// the queued call holds the path of the file with the request body
        	File myFile = new File(queue.getCall());
            FileInputStream fIn = new FileInputStream(myFile);
            BufferedReader myReader = new BufferedReader(new InputStreamReader(
            		fIn));
            String aBuffer = "";
            String aDataRow = "";
            // readLine strips line endings and each one is added back as "\n", so a file without a
            // final newline is sent with one.
            while ((aDataRow = myReader.readLine()) != null) {
            	aBuffer += aDataRow + "\n";
            }
            myReader.close();
        	request.setEntity(new ByteArrayEntity(aBuffer.getBytes("UTF8")));
        	response = client.execute(request);
    		statusCode = response.getStatusLine().getStatusCode();
    		// The body is parsed before the status is checked. A non-JSON error reply therefore
    		// returns 400 instead of the server's own code.
    		JSONObject jsonObject = new JSONObject(ServiceUtils.convertStreamToString(response.getEntity().getContent(),response.getFirstHeader( "Content-Encoding")));
 	        String rev = Const.getString(jsonObject,BusinessCardSupport.REVISION_NUMBER);
 	       BusinessCardTable businessCardtable = new BusinessCardTable();
 	       // The local row is only touched on 2xx. getIdLocal must be a decimal integer, or
 	       // parseInt throws and the method returns 503.
 	       if(statusCode >= 200 && statusCode < 300){
 	      businessCardtable.updateBusinessCardRevision(queue.getIdModule(), Integer.parseInt(queue.getIdLocal()), rev); 
 	       }
        	} catch(JSONException ex){
        		ex.printStackTrace();
        		statusCode = 400;
        	}catch (Exception e) {
    			statusCode = 503;
    		}
		return statusCode;
	}
	
	/**
	 * Here the queue's call string is the request body itself, not a file path as in
	 * createMyBCard. The URL uses the queue's module id as the card id and its local id as the
	 * revision, while the separate idLocal argument is parsed as the local row key.
	 */
	public int sendBCard(Context activity,Queue queue, String idLocal){
		HttpClient client = ServiceUtils.getHttpClient();
        HttpPost request = new HttpPost();
        HttpResponse response;
        
        int statusCode;
        request.addHeader("Accept","application/json");
        request.addHeader("X-Requested-With","XMLHttpRequest");
        request.setHeader("Authorization", ServiceUtils.getAuth(activity));
        request.setHeader("Accept-Language", ServiceUtils.getAcceptLanguage());
        try {
        	// Example: module id "abc" with local id "3" posts to
        	// .../bcard/me/abc/revisions/3/routes/.
        	request.setURI(new URI("https://api.cardsync.example/api/1/bcard/me/"+queue.getIdModule() +"/revisions/"+queue.getIdLocal()+"/routes/"));
        	request.setEntity(new ByteArrayEntity(queue.getCall().getBytes("UTF8")));
        	response = client.execute(request);
    		statusCode = response.getStatusLine().getStatusCode();
    		JSONObject jsonObject = new JSONObject(ServiceUtils.convertStreamToString(response.getEntity().getContent(),response.getFirstHeader( "Content-Encoding")));
 	        BusinessCardHandleTable table = new BusinessCardHandleTable();
 	        // Runs for any status code that still returns a JSON body with an "id". If that key is
 	        // missing, getString throws JSONException and the method returns 400.
 	        table.updateBusinessCardRoot(queue.getIdModule(),Integer.parseInt(idLocal), queue.getIdLocal(), queue.getRoot(), jsonObject.getString("id"));
        	} catch(JSONException ex){
        		ex.printStackTrace();
        		statusCode = 400;
        	}catch (Exception e) {
    			statusCode = 503;
    		}
		return statusCode;
	}
	
	/**
	 * Sends the card file named by the queue entry with PUT. A 409 reply is returned as is after a
	 * refresh, and other replies are handled like createMyBCard.
	 */
	public int updateMyBCard(Context activity, Queue queue){
		HttpClient client = ServiceUtils.getHttpClient();
        HttpPut request = new HttpPut();
        HttpResponse response;
        int statusCode;
        request.addHeader("Accept","application/json");
        request.addHeader("X-Requested-With","XMLHttpRequest");
        request.setHeader("Authorization", ServiceUtils.getAuth(activity));
        request.setHeader("Accept-Language", ServiceUtils.getAcceptLanguage());
        try {
    		request.setURI(new URI("https://api.cardsync.example/api/1/bcard/me/" + queue.getIdModule()+ "/"));
    		File myFile = new File(queue.getCall());
            FileInputStream fIn = new FileInputStream(myFile);
            BufferedReader myReader = new BufferedReader(new InputStreamReader(
            		fIn));
            String aBuffer = "";
            String aDataRow = "";
            while ((aDataRow = myReader.readLine()) != null) {
            	aBuffer += aDataRow + "\n";
            }
            myReader.close();
        	request.setEntity(new ByteArrayEntity(aBuffer.getBytes("UTF8")));
        	response = client.execute(request);
        	
        	statusCode = response.getStatusLine().getStatusCode();
        	// conflict: the server copy changed, so pull the latest cards
        	if(response.getStatusLine().getStatusCode() == 409){
        		UpdateDateTable table = new UpdateDateTable();
        		// Reads the same "-" and BCARD_MY key that getMyBCards writes, so only cards
        		// created after the last sync are fetched again.
        		String lastUpdated = table.getUpdateDate("-", UpdateDateSupport.BCARD_MY);
        		getMyBCards(activity, lastUpdated);
        	}else{
        		JSONObject jsonObject = new JSONObject(ServiceUtils.convertStreamToString(response.getEntity().getContent(), response.getFirstHeader("Content-Encoding")));
            	String rev = Const.getString(jsonObject,BusinessCardSupport.REVISION_NUMBER);
        		BusinessCardTable businessCardtable = new BusinessCardTable();
        		// As in createMyBCard, a non-numeric local id throws NumberFormatException here
        		// and the method returns 503.
        		if(statusCode >= 200 && statusCode < 300){
                businessCardtable.updateBusinessCardRevision(queue.getIdModule(), Integer.parseInt(queue.getIdLocal()), rev);
        		}
        	}
    	} catch(JSONException ex){
    		statusCode = 400;
    		ex.printStackTrace();
    	}catch (Exception e) {
			statusCode = 503;
		}
		return statusCode;
	}
	
	/**
	 * The card id is the queue entry's module id. No body is sent, and nothing local is changed
	 * here.
	 */
	public int deleteMyBCard(Context activity, Queue queue){
		HttpClient client = ServiceUtils.getHttpClient();
        HttpDelete request = new HttpDelete();
        HttpResponse response;
        int statusCode;
        
        request.addHeader("Accept","application/json");
        request.addHeader("X-Requested-With","XMLHttpRequest");
        request.setHeader("Authorization", ServiceUtils.getAuth(activity));
        request.setHeader("Accept-Language", ServiceUtils.getAcceptLanguage());
        try {
        	request.setURI(new URI("https://api.cardsync.example/api/1/bcard/me/" + queue.getIdModule()+ "/"));    		
    		response = client.execute(request);
        	statusCode = response.getStatusLine().getStatusCode();
        	// The body is read and discarded, and only the status code is returned. A network
        	// error gives 503 as in the other calls, any other failure here 400.
        	ServiceUtils.convertStreamToString(response.getEntity().getContent(), response.getFirstHeader("Content-Encoding"));
        }catch (IOException e) {
			e.printStackTrace();
			statusCode = 503;
		}catch (Exception e) {
			e.printStackTrace();
			statusCode = 400; 
		}
		return statusCode;
	}
	
	/**
	 * org.json putOpt skips a null value, so card fields that are null are simply left out of the
	 * body. The background and text colors must be non-null and at least one character long, or
	 * the substring calls throw to the caller instead of a JSONException.
	 */
	public String createMyBCardJson(BusinessCard bCard, Media companyLogo, Media userImage, Media bCardImage) throws JSONException{
		JSONObject jsonObject = new JSONObject();
		// Cards built here are always sent as not deleted.
		jsonObject.putOpt(BusinessCardSupport.DELETED, false);
		jsonObject.putOpt(BusinessCardSupport.ADDRESS, bCard.getAddress());
		// colors are sent as RRGGBB, dropping '#' and any alpha part
		if(bCard.getBackgroundColor().length() == 9){
			// Example: "#FF336699" has 9 characters, so substring(3) drops "#FF" and sends
			// "336699"; "#336699" takes the else branch and substring(1) also gives "336699".
			jsonObject.putOpt(BusinessCardSupport.BACKGROUND_COLOR, bCard.getBackgroundColor().substring(3, bCard.getBackgroundColor().length()));
		}else{
			jsonObject.putOpt(BusinessCardSupport.BACKGROUND_COLOR, bCard.getBackgroundColor().substring(1));
		}
		// Media is only sent when it has a local file path. The image is read back from disk and
		// always labelled as JPEG, whatever the file held.
		if(companyLogo != null && companyLogo.getPath() != null && !companyLogo.getPath().equalsIgnoreCase("")){
			JSONObject companyLogoObject = new JSONObject();
			companyLogoObject.putOpt(MediaSupport.FILE_NAME, "companyLogo.jpg");
			companyLogoObject.putOpt(MediaSupport.MIME_TYPE, "image/jpeg");
			companyLogoObject.putOpt(MediaSupport.ID_MEDIA, companyLogo.getId());
			// BitmapFactory.decodeFile returns null for a file it cannot read or decode, and
			// encodeTobase64 then fails with a NullPointerException that reaches the caller.
			companyLogoObject.putOpt("data", encodeTobase64(BitmapFactory.decodeFile(companyLogo.getPath())));
			jsonObject.putOpt(BusinessCardSupport.COMPANY_LOGO, companyLogoObject);
		}
		jsonObject.putOpt(BusinessCardSupport.CITY,bCard.getCity());
		jsonObject.putOpt(BusinessCardSupport.COMPANY,bCard.getCompany());
		if(userImage != null && userImage.getPath() != null && !userImage.getPath().equalsIgnoreCase("")){
			JSONObject userImageObject = new JSONObject();
			userImageObject.putOpt(MediaSupport.FILE_NAME, "userImage.jpg");
			userImageObject.putOpt(MediaSupport.MIME_TYPE, "image/jpeg");
			userImageObject.putOpt(MediaSupport.ID_MEDIA, userImage.getId());
			userImageObject.putOpt("data", encodeTobase64(BitmapFactory.decodeFile(userImage.getPath())));
			jsonObject.putOpt(BusinessCardSupport.USER_IMAGE, userImageObject);
		}
		jsonObject.putOpt(BusinessCardSupport.COUNTRY,bCard.getCountry());
		// The key is a literal here, unlike the BusinessCardSupport constants around it.
		jsonObject.putOpt("default", bCard.isDefaultBCard());
		jsonObject.putOpt(BusinessCardSupport.EMAIL,bCard.getEmail());
		jsonObject.putOpt(BusinessCardSupport.FACEBOOK,bCard.getFacebook());
		jsonObject.putOpt(BusinessCardSupport.FAX,bCard.getFax());
		jsonObject.putOpt(BusinessCardSupport.ID_BCARD,bCard.getIdBusinessCard());
		jsonObject.putOpt(BusinessCardSupport.REVISION_NUMBER, bCard.getRevisionNumber());
		jsonObject.putOpt(BusinessCardSupport.JOB,bCard.getJob());
		jsonObject.putOpt(BusinessCardSupport.BCARD_NAME,bCard.getBusinessCardName());
		jsonObject.putOpt(BusinessCardSupport.LINKED_IN,bCard.getLinkedIn());
		jsonObject.putOpt(BusinessCardSupport.MOBILE,bCard.getMobile());
		jsonObject.putOpt(BusinessCardSupport.NAME, bCard.getName());
		jsonObject.putOpt(BusinessCardSupport.OFFICE,bCard.getOffice());
		jsonObject.putOpt(BusinessCardSupport.PROVINCE_STATE, bCard.getProvinceState());
		// The source is fixed to "manual" for every card built by this method.
		jsonObject.putOpt(BusinessCardHandleSupport.SOURCE, "manual");
		jsonObject.putOpt(BusinessCardSupport.SURNAME,bCard.getSurname());
		
		// Same 9-character rule as the background color: "#FF000000" and "#000000" both give
		// "000000".
		if(bCard.getTextColor().length() == 9){
			jsonObject.putOpt(BusinessCardSupport.TEXT_COLOR,bCard.getTextColor().substring(3, bCard.getTextColor().length()));
		}else{
			jsonObject.putOpt(BusinessCardSupport.TEXT_COLOR,bCard.getTextColor().substring(1));
		}
		
		jsonObject.putOpt(BusinessCardSupport.TWITTER,bCard.getTwitter());
		if(bCardImage != null && bCardImage.getPath() !=null && !bCardImage.getPath().equalsIgnoreCase("") ){
			JSONObject bCardImageObject = new JSONObject();
			bCardImageObject.putOpt(MediaSupport.FILE_NAME, "bCardImage.jpg");
			bCardImageObject.putOpt(MediaSupport.MIME_TYPE, "image/jpeg");
			bCardImageObject.putOpt(MediaSupport.ID_MEDIA, bCardImage.getId());
			bCardImageObject.putOpt("data", encodeTobase64(BitmapFactory.decodeFile(bCardImage.getPath())));
			// Uses the BusinessCardHandleSupport key for the card image, unlike the other two
			// images, which use BusinessCardSupport keys.
			jsonObject.putOpt(BusinessCardHandleSupport.IMAGE_BCARD, bCardImageObject);
		}
		jsonObject.putOpt(BusinessCardSupport.WEB_SITE,bCard.getWebSite());
		jsonObject.putOpt(BusinessCardSupport.ZIP_CODE,bCard.getZipCode());
		
		return jsonObject.toString();
	}
	
	/**
	 * Builds a two-field JSON string of recipient and message. A null argument leaves its key out,
	 * because putOpt skips null values.
	 */
	public String createSendMyBCardjson(String sendTo, String message) throws JSONException{
		JSONObject jsonObject = new JSONObject();
		jsonObject.putOpt(BusinessCardHandleSupport.SEND_TO, sendTo);
		jsonObject.putOpt(BusinessCardHandleSupport.MESSAGE, message);
		return jsonObject.toString();
	}
	 /**
	  * Re-encodes the bitmap as JPEG at quality 100, so any transparency is lost. Base64.DEFAULT
	  * wraps the output with line breaks, and those stay inside the JSON string value. The
	  * argument must not be null.
	  */
	 public static String encodeTobase64(Bitmap image)
	  {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	    byte[] b = baos.toByteArray();
	    String imageEncoded = Base64.encodeToString(b,Base64.DEFAULT);

	    return imageEncoded;
	  }
	 
	 /**
	  * Puts cards in ascending order of creation date. When a date is null, the comparison throws
	  * inside the try, the trace is printed and 0 is returned, so that pair counts as equal.
	  */
	 class MyBCardComparator implements Comparator<BCardUtils> {

			   @Override
			   public int compare(BCardUtils arg0, BCardUtils arg1) {
				   try {
					   if(arg0.getCreatedAt().after(arg1.getCreatedAt())) {
				          return 1;
				       }
				       if(arg0.getCreatedAt().before(arg1.getCreatedAt())) {
				          return -1;
				       }
				} catch (Exception e) {
					e.printStackTrace();
				}
			    return 0;
			   }

			 }
}
