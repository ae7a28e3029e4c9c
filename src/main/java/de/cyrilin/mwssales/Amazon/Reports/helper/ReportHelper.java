/*
 * Wraps the marketplace web service client to request seller reports, poll for them, download them
 * to temporary files and submit price, quantity and promotion feeds. Every call uses the shared
 * client and active account from ReportConfig. At most one pending report request is tracked, as a
 * serialized ReportRequestInfo in request.dat inside the "inventory" temp folder: getReportRequest
 * writes it only when none exists, checkReport reads it to find the finished report, and
 * deleteRequestReportInfo clears it so a new request can start. The static invoke wrappers log
 * service exceptions and return null, which callers treat as failure.
 */
package de.cyrilin.mwssales.Amazon.Reports.helper;

import android.os.Environment;

import de.cyrilin.mwssales.Amazon.Reports.ReportConfig;
import de.cyrilin.mwssales.Amazon.Reports.backend.MarketplaceWebService;
import de.cyrilin.mwssales.Amazon.Reports.backend.MarketplaceWebServiceException;
import de.cyrilin.mwssales.Amazon.Reports.model.CancelReportRequestsRequest;
import de.cyrilin.mwssales.Amazon.Reports.model.FeedSubmissionInfo;
import de.cyrilin.mwssales.Amazon.Reports.model.GetReportListRequest;
import de.cyrilin.mwssales.Amazon.Reports.model.GetReportListResponse;
import de.cyrilin.mwssales.Amazon.Reports.model.GetReportRequest;
import de.cyrilin.mwssales.Amazon.Reports.model.GetReportRequestListRequest;
import de.cyrilin.mwssales.Amazon.Reports.model.GetReportRequestListResponse;
import de.cyrilin.mwssales.Amazon.Reports.model.GetReportResponse;
import de.cyrilin.mwssales.Amazon.Reports.model.IdList;
import de.cyrilin.mwssales.Amazon.Reports.model.ReportInfo;
import de.cyrilin.mwssales.Amazon.Reports.model.ReportRequestInfo;
import de.cyrilin.mwssales.Amazon.Reports.model.RequestReportRequest;
import de.cyrilin.mwssales.Amazon.Reports.model.RequestReportResponse;
import de.cyrilin.mwssales.Amazon.Reports.model.SubmitFeedRequest;
import de.cyrilin.mwssales.Amazon.Reports.model.SubmitFeedResponse;
import de.cyrilin.mwssales.Amazon.Reports.model.SubmitFeedResult;
import de.cyrilin.mwssales.Amazon.Reports.model.TypeList;
import de.cyrilin.mwssales.Common.Log;
import de.cyrilin.mwssales.Common.Random;
import de.cyrilin.mwssales.MWSSalesApplication;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class ReportHelper {

	/**
	 * Selectors for the six-argument sendFeed switch; any other value makes sendFeed return false
	 * before any network call.
	 */
	public static final int PRICE_FEED_XML = 0;
	public static final int QUANTITY_FEED_XML = 1;
	public static final int PROMOTION_PRICE_FEED_XML = 2;
	
	/**
	 * Upper bound on how many reports one GetReportListRequest may return; both report-list
	 * lookups send it.
	 */
	private static int maxCount = 5;
	
	/**
	 * Returns the service response, or null after logging when the service throws
	 * MarketplaceWebServiceException; getReportRequest reads null as failure. Other exception
	 * types are not caught here and reach the caller.
	 */
	private static RequestReportResponse invokeRequestReport(MarketplaceWebService service, RequestReportRequest request) {

		RequestReportResponse response = null;
		
		try {
			
			response = service.requestReport(request);
			
		} catch (MarketplaceWebServiceException ex) {

			Log.d("ReportHelper", "Caught Exception: " + ex.getMessage());
			Log.d("ReportHelper", "Response Status Code: " + ex.getStatusCode());
			Log.d("ReportHelper", "Error Code: " + ex.getErrorCode());
			Log.d("ReportHelper", "Error Type: " + ex.getErrorType());
			Log.d("ReportHelper", "Request ID: " + ex.getRequestId());
			Log.d("ReportHelper", "ResponseHeaderMetadata: " + ex.getResponseHeaderMetadata());
		}
		
		return response;
	}
	
	/**
	 * Returns the report entries from the list response, or null after logging a service
	 * exception, so callers must handle null as well as an empty list.
	 */
	private static List<ReportInfo> invokeGetReportList(MarketplaceWebService service, GetReportListRequest request) {
		List<ReportInfo> responseList = null;
		try {

            GetReportListResponse response = service.getReportList(request);
            responseList = response.getGetReportListResult().getReportInfoList();
            
            
        } catch (MarketplaceWebServiceException ex) {
            Log.d("ReportHelper", "Caught Exception: " + ex.getMessage());
            Log.d("ReportHelper", "Response Status Code: " + ex.getStatusCode());
            Log.d("ReportHelper", "Error Code: " + ex.getErrorCode());
            Log.d("ReportHelper", "Error Type: " + ex.getErrorType());
            Log.d("ReportHelper", "Request ID: " + ex.getRequestId());
            Log.d("ReportHelper", "ResponseHeaderMetadata: " + ex.getResponseHeaderMetadata());
        }
		
		return responseList;
	}
	
	/**
	 * Same pattern as the other wrappers: null means the submission failed and the details went
	 * only to the debug log.
	 */
	public static SubmitFeedResponse invokeSubmitFeed(MarketplaceWebService service, SubmitFeedRequest request) {

		SubmitFeedResponse response = null;
		
		try {
			
			response = service.submitFeed(request);
			
		} catch (MarketplaceWebServiceException ex) {
			
			Log.d("ReportHelper", "Caught Exception: " + ex.getMessage());
			Log.d("ReportHelper", "Response Status Code: " + ex.getStatusCode());
			Log.d("ReportHelper", "Error Code: " + ex.getErrorCode());
			Log.d("ReportHelper", "Error Type: " + ex.getErrorType());
			Log.d("ReportHelper", "Request ID: " + ex.getRequestId());
			Log.d("ReportHelper", "ResponseHeaderMetadata: " + ex.getResponseHeaderMetadata());
			
		}
		return response;
	}	

	/**
	 * The report body is written by the service into the output stream already set on the request,
	 * so a non-null result only signals that the call did not throw.
	 */
	public static GetReportResponse invokeGetReport(MarketplaceWebService service, GetReportRequest request) {

		GetReportResponse response = null;
		
		try {
			
			response = service.getReport(request);
			
		} catch (MarketplaceWebServiceException ex) {
			
			Log.d("ReportHelper", "Caught Exception: " + ex.getMessage());
			Log.d("ReportHelper", "Response Status Code: " + ex.getStatusCode());
			Log.d("ReportHelper", "Error Code: " + ex.getErrorCode());
			Log.d("ReportHelper", "Error Type: " + ex.getErrorType());
			Log.d("ReportHelper", "Request ID: " + ex.getRequestId());
			Log.d("ReportHelper", "ResponseHeaderMetadata: " + ex.getResponseHeaderMetadata());
			
		}
		return response;
	}
	
	/**
	 * Downloads one report to a new file and returns its path, or null if there is no client, the
	 * service call failed, or any other exception occurred while writing.
	 */
	public String getReportWithID(ReportInfo reportinfo) {
		
		MarketplaceWebService service = ReportConfig.getClient();
		
		if (service != null) {
			
			GetReportRequest request = new GetReportRequest();
			request.setMerchant(ReportConfig.activeAccount.getSellerid());
			request.setReportId(reportinfo.getReportId());

			try {

				// Deletes earlier downloads first, so at most one report.*.temp file is kept from
				// one call to the next; request.dat does not end in ".temp" and is kept.
				clearReportFiles(".temp");
				
				String filename = getTempFolder() + File.separator + "report." + Random.UUID() + ".temp";
				
				OutputStream report = new FileOutputStream(filename);
				BufferedOutputStream out = new BufferedOutputStream(report);
				request.setReportOutputStream(out);

				GetReportResponse response = invokeGetReport(service, request);
				
				// Closing the buffered stream flushes bytes still held in its buffer to the file;
				// this happens whether or not the call succeeded.
				out.close();
				report.close(); 				
				
				// On failure the file stays on disk and is removed only by the next
				// clearReportFiles(".temp").
				return response != null ? filename : null;

			} catch(Exception e) {
				Log.d("ReportHelper", e.getMessage());
			}	
		}
		
		return null;
	}
	
	/**
	 * Asks the service to cancel a single report request by ID; errors are only logged. It does
	 * not delete request.dat, so a cancelled request still blocks new ones until
	 * deleteRequestReportInfo is called.
	 */
	public void cancelRequest(String requestID) {

		MarketplaceWebService service = ReportConfig.getClient();
		
		if (service != null) {
	
			CancelReportRequestsRequest request = new CancelReportRequestsRequest();
			request.setMerchant(ReportConfig.activeAccount.getSellerid());
			
			IdList rid = new IdList(Arrays.asList(requestID));
			request.setReportRequestIdList(rid);
			
			try {
				service.cancelReportRequests(request);
				
			} catch (MarketplaceWebServiceException ex) {
				
				Log.d("ReportHelper", "Caught Exception: " + ex.getMessage());
				Log.d("ReportHelper", "Response Status Code: " + ex.getStatusCode());
				Log.d("ReportHelper", "Error Code: " + ex.getErrorCode());
				Log.d("ReportHelper", "Error Type: " + ex.getErrorType());
				Log.d("ReportHelper", "Request ID: " + ex.getRequestId());
				Log.d("ReportHelper", "ResponseHeaderMetadata: " + ex.getResponseHeaderMetadata());
				
			}
		
		}
	}

	/**
	 * Deletes files in the temp folder whose names end with ext, or every file when ext is null,
	 * request.dat included. For example ".temp" matches "report.<uuid>.temp" but not
	 * "request.dat". Return values of delete are ignored.
	 */
	public void clearReportFiles(String ext) {
		
		File root = new File(getTempFolder());
		
		File[] files = root.listFiles();
		
		// listFiles returns null when the folder does not exist or cannot be read, as can happen
		// if getTempFolder could not create it.
		if (files != null) {
						 
			for (File f : files) {
				 				
				if (ext != null && f.getName().endsWith(ext)) {
					f.delete();
				}
				
				if (ext == null) {
					f.delete();
				}
			}
		}
		
	}
	
	/**
	 * Lists already generated reports of this type, up to maxCount; it does not start a new
	 * report.
	 */
	public List<ReportInfo> getFlatFileOpenListingsData() {
		
		TypeList typeList = new TypeList();
		typeList.withType("_GET_FLAT_FILE_OPEN_LISTINGS_DATA_");
		
		return getReportList(typeList);
	}
	
	public List<ReportInfo> getMerchantListingsData() {
		
		TypeList typeList = new TypeList();
		typeList.withType("_GET_MERCHANT_LISTINGS_DATA_");
		
		return getReportList(typeList);
	}
	
	public Boolean setPrice(String newprice, String sku) {
		return sendFeed(newprice, sku, PRICE_FEED_XML);
	}

	/**
	 * Negative quantities are rejected without a service call, e.g. -1 returns false while 0 is
	 * sent as "0".
	 */
	public Boolean setQuantity(int newquantity, String sku) {
		if (newquantity >= 0) {
			return sendFeed(String.valueOf(newquantity), sku, QUANTITY_FEED_XML);
		}
		
		return false;
	}
	
	public Boolean setPromotionPrice(String newprice, String promotionprice, String startdate, String enddate, String sku) {
		return sendFeed(newprice, sku, PROMOTION_PRICE_FEED_XML,  promotionprice, startdate, enddate);
	}
	
	/**
	 * Each request method starts server-side generation of one report type and returns false if a
	 * request is already pending.
	 */
	public Boolean requestXMLBrowseTreeData() {
		return getReportRequest("_GET_XML_BROWSE_TREE_DATA_");
	}
	
	public Boolean requestFlatFileOpenListingsData() {
		return getReportRequest("_GET_FLAT_FILE_OPEN_LISTINGS_DATA_");
	}

	public Boolean requestMerchantListingsData() {
		return getReportRequest("_GET_MERCHANT_LISTINGS_DATA_");
	}

	public Boolean requestAFNInventoryData() {
		return getReportRequest("_GET_AFN_INVENTORY_DATA_");
	}
	
	/**
	 * Returns the report ID of the first report listed for the pending request, or null when no
	 * request is stored, the report is not listed yet, or the lookup failed. It leaves request.dat
	 * in place, so callers delete it once the report has been handled.
	 */
	public String checkReport() {

		ReportRequestInfo reportrequestinfo = loadRequestReportInfo();
		
		if (reportrequestinfo != null) {
		
			List<ReportInfo> reportlist = getReportListWithRequestID(reportrequestinfo.getReportRequestId());
			
			if (reportlist != null && reportlist.size() > 0) {
		
				ReportInfo reportinfo = reportlist.get(0);
				
				if (reportinfo != null) {
					return reportinfo.getReportId();
				}
			}
		}
		return null;
	}
	
	
	
	/**
	 * Enforces one outstanding request: nothing is sent while request.dat exists. The request is
	 * stored only when the service reports status _SUBMITTED_ (case ignored); any other status
	 * returns false and stores nothing, so a later call may try again.
	 */
	private Boolean getReportRequest(String type) {
		
		if (isRequestReportInfo() == false) {
			
			MarketplaceWebService service = ReportConfig.getClient();

			if (service != null) {
				
				String merchantid = ReportConfig.activeAccount.getSellerid();
				
				IdList marketplaceid = new IdList(Arrays.asList(ReportConfig.activeAccount.getMarketplaceid()));				
				
				RequestReportRequest request = new RequestReportRequest();
				request.withMarketplaceIdList(marketplaceid);
				request.withReportType(type);
				request.setMerchant(merchantid);
				
				RequestReportResponse response = invokeRequestReport(service, request);
				
				if (response != null) {
					if (response.getRequestReportResult() != null && response.getRequestReportResult().getReportRequestInfo() != null) {
						if (response.getRequestReportResult().getReportRequestInfo().getReportProcessingStatus().equalsIgnoreCase("_SUBMITTED_")) {
							writeRequestReportInfo(response.getRequestReportResult().getReportRequestInfo());
							return true;
						}
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Like the private sendFeed, but the caller supplies the finished XML and the feed type
	 * string, and no currency or builder step is involved.
	 */
	public Boolean sendFeedXML(String xml, String feedtype) {
		
		MarketplaceWebService service = ReportConfig.getClient();
					
		if (service != null) {
			
			String merchantid = ReportConfig.activeAccount.getSellerid();
			
			IdList marketplaceid = new IdList(Arrays.asList(ReportConfig.activeAccount.getMarketplaceid()));
			
			SubmitFeedRequest request = new SubmitFeedRequest();
			request.setMerchant(merchantid);
			request.setMarketplaceIdList(marketplaceid);
			request.setFeedType(feedtype);
			
			// The checksum and the request body both come from xml.getBytes() with the platform
			// default charset, so the MD5 sent matches the bytes actually uploaded.
			String contentmd5 = MD5(xml);
			
			InputStream istream = new ByteArrayInputStream(xml.getBytes());
			
			// The stream is always non-null here; the check that can fail is contentmd5, which is
			// null when hashing threw.
			if (istream != null && contentmd5 != null) {
			
				request.setFeedContent(istream);
				request.setContentMD5(contentmd5);
				
				SubmitFeedResponse response = invokeSubmitFeed(service, request);

				if (response != null) {
		            SubmitFeedResult result = response.getSubmitFeedResult();
		            
		            if (result != null) {
		            	
		                FeedSubmissionInfo feedSubmissionInfo = result.getFeedSubmissionInfo();
		                
		                if (feedSubmissionInfo != null) {
		                	
		                	if (feedSubmissionInfo.getFeedProcessingStatus().equalsIgnoreCase("_SUBMITTED_")) {
		                		
		                		return true;
		                	}		                	
		                }
		            }
				}
			}					
		}
    
		return false;	
	}
	
	private Boolean sendFeed(String newprice, String sku, int type) {
		return sendFeed(newprice, sku,  type,  null,  null,  null);
	}
	
	/**
	 * Builds the feed XML for the chosen type, submits it and returns true only when the returned
	 * processing status is _SUBMITTED_ (case ignored). For QUANTITY_FEED_XML the newprice argument
	 * carries the quantity string, as setQuantity passes it.
	 */
	private Boolean sendFeed(String newprice, String sku, int type,  String promotionprice, String startdate, String enddate) {
		
		MarketplaceWebService service = ReportConfig.getClient();
		
		String xml = "";
		
		if (service != null) {
			
			// Price and promotion feeds use the account's default currency code; the quantity
			// builder call does not take it.
			String currencycode = ReportConfig.activeAccount.getDefaultcurrencycode();
			
			String merchantid = ReportConfig.activeAccount.getSellerid();
			
			IdList marketplaceid = new IdList(Arrays.asList(ReportConfig.activeAccount.getMarketplaceid()));
			
			SubmitFeedRequest request = new SubmitFeedRequest();
			request.setMerchant(merchantid);
			request.setMarketplaceIdList(marketplaceid);
			
			// Price and promotion price both map to _POST_PRODUCT_PRICING_DATA_; quantity maps to
			// _POST_INVENTORY_AVAILABILITY_DATA_.
			switch (type) {
				case PRICE_FEED_XML:
					xml  = FeedXMLBuilder.getPriceXML(newprice, sku, merchantid, currencycode);
					request.setFeedType("_POST_PRODUCT_PRICING_DATA_");
					break;		
				case PROMOTION_PRICE_FEED_XML:
					xml  = FeedXMLBuilder.getPromotionPriceXML(newprice, promotionprice, startdate, enddate, sku, merchantid, currencycode);
					request.setFeedType("_POST_PRODUCT_PRICING_DATA_");
					break;	
				case QUANTITY_FEED_XML:
					xml  = FeedXMLBuilder.getQuantityXML(newprice, sku, merchantid);
					request.setFeedType("_POST_INVENTORY_AVAILABILITY_DATA_");
					break;
				default:
					return false;
			}
	
			String contentmd5 = MD5(xml);
			
			InputStream istream = new ByteArrayInputStream(xml.getBytes());
			
			if (istream != null && contentmd5 != null) {
			
				request.setFeedContent(istream);
				request.setContentMD5(contentmd5);
				
				SubmitFeedResponse response = invokeSubmitFeed(service, request);

				if (response != null) {
		            SubmitFeedResult result = response.getSubmitFeedResult();
		            
		            if (result != null) {
		            	
		                FeedSubmissionInfo feedSubmissionInfo = result.getFeedSubmissionInfo();
		                
		                if (feedSubmissionInfo != null) {
		                	
		                	if (feedSubmissionInfo.getFeedProcessingStatus().equalsIgnoreCase("_SUBMITTED_")) {
		                		return true;
		                	}
		                }
		            }
				}
			}					
		}
    
		return false;	
	}
	
	/**
	 * Computes the Base64 of the MD5 digest of the string's default-charset bytes, for the
	 * Content-MD5 field. The 16-byte digest always encodes to 24 characters. Returns null if any
	 * exception occurs, for example if no MD5 implementation is available.
	 */
	private String MD5(String feedcontent) {
			
		InputStream istream = new ByteArrayInputStream(feedcontent.getBytes());

		String contentmd5 = "";
				
		try {
			DigestInputStream digestinputstream = new DigestInputStream(istream, MessageDigest.getInstance("MD5"));
			
			// Reading in 8192-byte blocks: a 20000-byte feed reads 8192, 8192 and 3616 bytes, then
			// read returns -1 and the loop ends.
			byte[] bytes = new byte[8192];
			
			// reading through the stream feeds all bytes into the digest
			while (digestinputstream.read(bytes) > 0) {
			}
			// digest() finishes the hash over everything read and resets the digest object.
			contentmd5 = new String(Base64.encodeBase64(digestinputstream.getMessageDigest().digest()));
			
		} catch (Exception ignored) {
			contentmd5 = null;
		}
		
		return contentmd5;

	}

	/**
	 * Returns null when there is no client or the service call failed; a non-null list can still
	 * be empty.
	 */
	private List<ReportInfo> getReportList(TypeList typeList) {

		List<ReportInfo> reportList = null;
		
		MarketplaceWebService service = ReportConfig.getClient();
		
		if (service != null) {
	
			GetReportListRequest request = new GetReportListRequest();
			request.setMaxCount(maxCount);
			request.setMerchant(ReportConfig.activeAccount.getSellerid());
			request.setReportTypeList(typeList);
			
			reportList = invokeGetReportList(service, request);
		}	
		
		return reportList;
	}

	/**
	 * Looks up reports produced for one request ID, as checkReport does, limited to maxCount
	 * results.
	 */
	public List<ReportInfo> getReportListWithRequestID(String requestID) {

		List<ReportInfo> reportList = null;
		
		MarketplaceWebService service = ReportConfig.getClient();
		
		if (service != null) {
	
			GetReportListRequest request = new GetReportListRequest();
			request.setMaxCount(maxCount);
			request.setMerchant(ReportConfig.activeAccount.getSellerid());			
			
			IdList rid = new IdList(Arrays.asList(requestID));
			request.withReportRequestIdList(rid);
			
			reportList = invokeGetReportList(service, request);
		}	
		
		return reportList;
	}	
	
	/**
	 * Returns the first request entry for this ID, letting a caller check the processing status of
	 * a pending request. Unlike the wrappers, it calls the service directly and returns null on a
	 * missing result, an empty list or a logged service exception.
	 */
	public ReportRequestInfo getReportRequestInfoWithRequestID(String requestID) {
		
		MarketplaceWebService service = ReportConfig.getClient();
		
		if (service != null) {
	
			GetReportRequestListRequest request = new GetReportRequestListRequest();
			request.setMerchant(ReportConfig.activeAccount.getSellerid());
	
			IdList rid = new IdList(Arrays.asList(requestID));
			request.withReportRequestIdList(rid);
			
			try {
				
				GetReportRequestListResponse response = service.getReportRequestList(request);
				
				if (response != null) {
					if (response.isSetGetReportRequestListResult()) {
						if (response.getGetReportRequestListResult().getReportRequestInfoList().size() > 0) {
							return response.getGetReportRequestListResult().getReportRequestInfoList().get(0);					
						}				
					}
				}
				
			} catch (MarketplaceWebServiceException ex) {
				Log.d("ReportHelper", "Caught Exception: " + ex.getMessage());
				Log.d("ReportHelper", "Response Status Code: " + ex.getStatusCode());
				Log.d("ReportHelper", "Error Code: " + ex.getErrorCode());
				Log.d("ReportHelper", "Error Type: " + ex.getErrorType());
				Log.d("ReportHelper", "Request ID: " + ex.getRequestId());
				Log.d("ReportHelper", "ResponseHeaderMetadata: " + ex.getResponseHeaderMetadata());
			}	
		}
		
		return null;
	}
	
	
	/**
	 * Returns defaultFolder + "/inventory", creating it only when the external storage root is
	 * writable. The path is returned even if creation was skipped or failed, so later file
	 * operations on it may fail and are handled where they are made.
	 */
	private String getTempFolder() {
		
		String filepath =  MWSSalesApplication.getSharedInstance().getDefaultFolder();
		filepath += File.separator + "inventory";
		
		File root = new File(filepath);
		
		boolean mainfolderexist = root.exists();
		
		if (!mainfolderexist) {
			 try {
			     if (Environment.getExternalStorageDirectory().canWrite()) {
			         root.mkdirs();
			     }
			 } catch (Exception e) {
			     e.printStackTrace();
			 }
		}

		return filepath;
	}

	/**
	 * request.dat holds the single pending report request; its existence alone blocks new requests
	 * in getReportRequest.
	 */
	private String getRequestReportInfoFilepath() {
		return getTempFolder() + File.separator + "request.dat";
	}
	
	public void deleteRequestReportInfo() {
		
		if (isRequestReportInfo()) {
			
			File file = new File(getRequestReportInfoFilepath());
			 
			file.delete();
		}
	}
	
	/**
	 * Only checks that the file exists, not that it can be deserialized.
	 */
	public Boolean isRequestReportInfo() {
		
		File file = new File(getRequestReportInfoFilepath());
		
		if (file != null) {
			if (file.exists()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Reads the pending request back with Java deserialization. Returns null when no file exists
	 * or when reading or casting fails; try-with-resources closes both streams either way.
	 */
	public ReportRequestInfo loadRequestReportInfo() {

		ReportRequestInfo requestReportInfo = null;
		
		if (isRequestReportInfo()) {
		
			try (FileInputStream fin = new FileInputStream(getRequestReportInfoFilepath());
				 ObjectInputStream ois = new ObjectInputStream(fin)) {

				requestReportInfo = (ReportRequestInfo) ois.readObject();
				
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return requestReportInfo;
	}
	
	/**
	 * Replaces any stored request with this one. ObjectOutputStream requires the object to be
	 * Serializable; a failure is printed and can leave request.dat missing or partly written, and
	 * loadRequestReportInfo then returns null.
	 */
	public void writeRequestReportInfo(ReportRequestInfo requestreportinfo) {
		
		try {
			
			deleteRequestReportInfo();
			
			FileOutputStream fout = new FileOutputStream(getRequestReportInfoFilepath());
			ObjectOutputStream oos = new ObjectOutputStream(fout);
			oos.writeObject(requestreportinfo); 		    	
			oos.close();

		} catch(Exception e) {
			e.printStackTrace();
		}		
	}


}
