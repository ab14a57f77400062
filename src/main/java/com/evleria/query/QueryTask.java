/*
 * Runs one vehicle violation query off the UI thread and reports the outcome as Handler messages
 * whose ids are DialogMessageRouter constants. onPreExecute shows a loading dialog and arms a
 * timeout timer. doInBackground encrypts and posts the request through fetchResponse.
 * onPostExecute then passes the reply text to handleResult, which decrypts it, totals points and
 * fines, saves results through CarQueryDatabase and sends the matching message. The dialog and
 * timer fields are touched by the UI thread, the timer thread, the cancel listener and
 * onCancelled; whichever path releases one sets it to null so the others skip it.
 */
package com.evleria.query;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.SingleGearLoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class QueryTask extends AsyncTask {
	private Context context;
	private Handler handler;
	private SingleGearLoadingDialog dialog;
	private Timer timer = null;
	/**
	 * Written and returned by fetchResponse; handleResult works on its own parameter of the same
	 * name instead.
	 */
	private String result = "";
	private String plateProvince;
	private String plateNumber;
	private String engineNo;
	private String voitureNo;
	/**
	 * 0 or 1 selects the success message (unpaid or paid). Any other value still saves a
	 * successful result but sends no success message.
	 */
	private int queryType;
	/**
	 * Replaced with a fresh object each time a reply with result 0 is parsed, then passed to
	 * CarQueryRecord.setInstance on success or no-record.
	 */
	private CarQueryRecord record;
    private CarQueryDatabase storage;
    /**
     * Taken from whichever payload is parsed, success or error, and stored on the saved result.
     */
    private String resTimestamp;
    
    public QueryTask(Context context, Handler handler, String plateProvince, 
    		String plateNumber, String engineNo, String voitureNo, int queryType) {
        this.dialog = null;
        
		this.context = context;
		this.handler = handler;
		this.plateProvince = plateProvince;
		this.plateNumber = plateNumber;
		this.engineNo = engineNo;
		this.voitureNo = voitureNo;
		this.queryType = queryType;
        this.storage = new CarQueryDatabase(this.context);
	}

	@Override
	protected void onPreExecute() {
		dialog = new SingleGearLoadingDialog(context);
        // Both known query types use the same wait texts; for any other type neither setter is
        // called.
        if (0 == queryType) {
        	dialog.setTitleText("请等待");
			dialog.setMessageText("正在努力为您查询...");
        } 
        else if (1 == queryType) {
			dialog.setTitleText("请等待");
			dialog.setMessageText("正在努力为您查询...");
		}
        // Cancelling the dialog cancels the task. AsyncTask then calls onCancelled instead of
        // onPostExecute once doInBackground returns, so handleResult never runs.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				QueryTask.this.cancel(true);
			}
		});
		dialog.show();

        // Drops a timer left from an earlier run before arming a new one, so each task has at most
        // one pending timeout.
        if(null != timer) {
        	timer.cancel();
        	timer = null;
        }
		timer = new Timer();
		timer.schedule(new TimerTask() {//捕获超时
			@Override
			public void run() {
				// Runs on the Timer's own thread after 60,000 ms (1*60*1000). The cancelled state
				// is read before cancel(true), so the timeout message is sent only when nothing
				// had cancelled the task first. If handleResult ran earlier, it already cancelled
				// this timer and this never runs.
				boolean cancelledBefore = isCancelled();
				QueryTask.this.cancel(true);
				if(null != dialog){
					dialog.dismiss();
					dialog = null;	
				}
				if(!cancelledBefore)
					handler.sendEmptyMessage(DialogMessageRouter.MSG_TIMEOUT);
			}}, 1*60*1000);//请求超时为1分钟
		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
		if (null != dialog) {
			dialog.dismiss();
			dialog = null;
		}

        if(null != timer){
        	timer.cancel();
        	timer = null;
        }
		super.onCancelled();
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		// Runs on AsyncTask's worker thread; the returned string becomes the argument of
		// onPostExecute.
		return fetchResponse(params);
		
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		reportProgress((Void[]) values);
	}

	@Override
	protected void onPostExecute(Object result) {
		// AsyncTask calls this on the UI thread only for a task that was not cancelled.
		handleResult((String) result);
	}
	
		
	/**
	 * Builds the request JSON and encrypts its text with DesCrypto's default key. It wraps the
	 * ciphertext as {"type":1,"data":...}, posts it with HttpHelper to the URL from ServerUrls and
	 * returns the raw reply. The params argument is not read; every input comes from the
	 * constructor fields.
	 */
	protected String fetchResponse(Object... params) {
		String str = ServerUrls.getInstance().getViolationQueryServer();
		String plate = null;
		// Province and number are joined, then URL-encoded as UTF-8, so a non-ASCII province
		// character becomes %XX escapes of its UTF-8 bytes inside the JSON value. Every Java
		// platform must support UTF-8.
		try {
			plate = URLEncoder.encode(plateProvince + plateNumber,
					"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		try {
			
			JSONObject requestDetail = new JSONObject();
			
			requestDetail.put("company_id", "COMPANY_ID_PLACEHOLDER");
			
			requestDetail.put("plate_num", plate);
			requestDetail.put("engine_no", engineNo);
			requestDetail.put("voiture_no", voitureNo);
			requestDetail.put("car_type", "02");
			
			String postStr = "";
			
			try {
				String encryedData = null;
				
				// An encryption failure is only printed; the wrapper is still built and posted.
				try {

					encryedData = DesCrypto.encryptWithDefaultKey(requestDetail.toString());
					
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				JSONObject data = new JSONObject();
				
				data.put("type", 1);
				data.put("data", encryedData);
				
				postStr = data.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			result = HttpHelper.postString(postStr, str);
		
		} catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
		
		return result;
	}

	/**
	 * It releases the dialog and timer before anything else, so no early return leaves them
	 * running. It then stops if the task was cancelled or there is no handler to send to.
	 */
	protected void handleResult(String result) {

		if (null != dialog) {
			dialog.dismiss();
			dialog = null;
		}
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		
		if(isCancelled())
			return;
		
		if(handler == null) return;
		
		if(result == null || result.equals("") ) {
			handler.sendEmptyMessage(DialogMessageRouter.MSG_GENERIC_ERROR);
			return;
		}
		
		// Replies starting with "error" are not parsed as JSON. Exactly "error=1000000" maps to
		// MSG_ERROR_NO_RESPONSE, and exactly "error=1000002" maps to MSG_ERROR_PARAMS. Any other
		// such text, e.g. "error=1000001", maps to MSG_GENERIC_ERROR.
		if (result.startsWith("error")){
			if(result.equals("error=1000000")) {
				handler.sendEmptyMessage(DialogMessageRouter.MSG_ERROR_NO_RESPONSE);
			}
			else if(result.equals("error=1000002")) {
				handler.sendEmptyMessage(DialogMessageRouter.MSG_ERROR_PARAMS);
			}
			else {
				handler.sendEmptyMessage(DialogMessageRouter.MSG_GENERIC_ERROR);
			}
			return;
		}
		
		if(TextUtils.isEmpty(result)){
			return;
		}
		
		try {
			JSONObject object = new JSONObject(result);
			
			// The top-level "result" code picks the branch. 0 carries an encrypted payload, 102,
			// 110 and 201 map straight to messages, and any other code sends nothing. A reply that
			// is not JSON or lacks "result" throws JSONException, which the last catch only
			// prints.
			int mainresult = object.getInt("result");
			System.out.println("mainresu"+mainresult);
			
			switch(mainresult) {
				case 0:
					// The values of "des" here, and of "success" and "has_data" below, are
					// discarded. Each getString still throws when its key is missing, so those
					// keys must be present for parsing to go on.
					object.getString("des");
					int type = object.getInt("type");
					
					String data;
					
					JSONObject queryResponse;
					
					JSONObject errorResponse;
					
					JSONObject records;
					JSONObject singleRecord;
					
					String time;
				    String city;
					String location;
					String reason;
					String fine;
					String status;
					String point;
					
					int currentSubcode;
					
					String resCode;
					// Running totals over every record in this reply.
					int pointcount = 0;
					int money = 0;
					int unpaidCount = 0;
					QueryResult queryResult = new QueryResult();
					JSONArray jsonarray = new JSONArray();
					JSONObject jsonobject = new JSONObject();
					
					
					record = new CarQueryRecord();
					
					switch(type) {
						case 1:
							data = object.getString("data");
							
							JSONObject success_response = null;
							
							try {
	
								// If decryption or parsing fails, success_response stays null,
								// both the success and the error branches are skipped, and no
								// message is sent.
								success_response = new JSONObject(DesCrypto.decryptWithDefaultKey(data));
							} catch (Exception e) {
								e.printStackTrace();
							} 
							
							try {
								
								if(success_response != null) {
									// getJSONObject throws rather than returning null when the key
									// is absent. So a payload without "jtfk_query_response" goes
									// to the catch below, which reads "error_response".
									if(success_response.getJSONObject("jtfk_query_response") != null) {
										
										queryResponse = success_response.getJSONObject("jtfk_query_response");
										
										if(queryResponse != null) {
			
											resCode = queryResponse.getString("res_code");
											resTimestamp = queryResponse.getString("res_timestamp");
											queryResponse.getString("success");
											queryResponse.getString("has_data");
											
											records = queryResponse.getJSONObject("records");
											
											// a single record comes as an object, several as an array
											try {
												// getJSONObject throws when violation_record holds
												// an array, and that sends control to the catch that
												// reads it with getJSONArray. Because that catch
												// takes any Exception, a later failure in this
												// single-record path, such as a point that is not an
												// integer, also lands there.
												singleRecord = records.getJSONObject("violation_record");
												
												time = singleRecord.getString("time");
												city = singleRecord.getString("city");
												location = singleRecord.getString("location");
												reason = singleRecord.getString("reason");
												fine = singleRecord.getString("fine_amount");
												status = singleRecord.getString("status");
												point = singleRecord.getString("point");
												
												jsonobject.put("time", time);
												jsonobject.put("city", city);
												jsonobject.put("location", location);
												jsonobject.put("reason", reason);
												jsonobject.put("fine", fine);
												jsonobject.put("point", point);
												// Status "0" or "2" gets the first label and counts
												// as unpaid, and "1" gets the second. Any other
												// status leaves the record without a status key and
												// uncounted.
												if (status.equals("0")||status.equals("2")) {
													jsonobject.put("status", "未处理");
													unpaidCount++;
												}else if(status.equals("1")){
													jsonobject.put("status", "已处理");
												}
												jsonarray.put(jsonobject);
												// Points must parse as an int, while fines are
												// parsed as double and truncated. Example: point "3"
												// and fine_amount "200.5" give pointcount 3 and
												// money 200.
												pointcount = pointcount + Integer.parseInt(point);
												money = Double.valueOf(Double.parseDouble(fine)).intValue() + money;
												// Only res_code "70000" saves and notifies; any
												// other code parses the record but sends no message.
												if(resCode.equals("70000")){
									                record.setProvince(plateProvince);
									                record.setNumber(plateNumber);
									                CarQueryRecord.setInstance(record);
									                queryResult.setProvince(plateProvince);
									                queryResult.setPlateNumber(plateNumber);
									                queryResult.setVoitureNo(voitureNo);
									                queryResult.setEngineNo(engineNo);
									                queryResult.setTotalPoints(String.valueOf(pointcount));
									                queryResult.setUnpaidCount(String.valueOf(unpaidCount));
									                queryResult.setTotalFine(String.valueOf(money));
									                queryResult.setTimestamp(resTimestamp );
									                queryResult.setRecords(jsonarray);
									                // The result is saved before the success message is
									                // sent. showDialogFor opens no dialog for either
									                // success id.
									                storage.saveQuery(queryResult);
									                if (0 == queryType) {
									                	handler.sendMessage(handler.obtainMessage(DialogMessageRouter.MSG_SUCCESS_UNPAID));
									                } 
									                else if (1 == queryType) {
									                	handler.sendMessage(handler.obtainMessage(DialogMessageRouter.MSG_SUCCESS_PAID));
									                }
												}
												
											} catch (Exception e) {
												JSONArray jsona = records.getJSONArray("violation_record");
												String time1[] = new String[jsona.length()];
												String city1[] = new String[jsona.length()];
												String location1[] = new String[jsona.length()];
												String reason1[] = new String[jsona.length()];
												String fine1[] = new String[jsona.length()];
												String status1[] = new String[jsona.length()];
												String point1[] = new String[jsona.length()];
												
												// Sums over every element. Example: two records with
												// points "3" and "6" and fines "200.0" and "150.9"
												// give pointcount 9 and money 200 + 150 = 350.
												for(int i = 0; i < jsona.length(); i++) {
													JSONObject jsonobject1 = new JSONObject();
													JSONObject singleRecord1 = (JSONObject) jsona.get(i);
													
													time1[i] = singleRecord1.getString("time");
													city1[i] = singleRecord1.getString("city");
													location1[i] = singleRecord1.getString("location");
													reason1[i] = singleRecord1.getString("reason");
													fine1[i] = singleRecord1.getString("fine_amount");
													status1[i] = singleRecord1.getString("status");
													point1[i] = singleRecord1.getString("point");
													
													jsonobject1.put("time", time1[i]);
													jsonobject1.put("city", city1[i]);
													jsonobject1.put("location", location1[i]);
													jsonobject1.put("reason", reason1[i]);
													jsonobject1.put("fine", fine1[i]);
													jsonobject1.put("point", point1[i]);
													
													// The labels here carry two trailing spaces, unlike
													// the single-record path.
													if (status1[i].equals("0")||status1[i].equals("2")) {
														jsonobject1.put("status", "未处理  ");
														unpaidCount++;
													}else if(status1[i].equals("1")){
														jsonobject1.put("status", "已处理  ");
													}
													jsonarray.put(jsonobject1);
													pointcount = pointcount + Integer.parseInt(point1[i]);
													money = Double.valueOf(Double.valueOf(0)).intValue() + Double.valueOf(Double.parseDouble(fine1[i])).intValue() + money;
												}
												// The same save and notify steps as the
												// single-record path, run after every element is
												// summed.
												if(resCode.equals("70000")){
									                record.setProvince(plateProvince);
									                record.setNumber(plateNumber);
									                CarQueryRecord.setInstance(record);
									                queryResult.setProvince(plateProvince);
									                queryResult.setPlateNumber(plateNumber);
									                queryResult.setVoitureNo(voitureNo);
									                queryResult.setEngineNo(engineNo);
									                queryResult.setTotalPoints(String.valueOf(pointcount));
									                queryResult.setUnpaidCount(String.valueOf(unpaidCount));
									                queryResult.setTotalFine(String.valueOf(money));
									                queryResult.setTimestamp(resTimestamp );
									                queryResult.setRecords(jsonarray);
									                storage.saveQuery(queryResult);
									                if (0 == queryType) {
									                	handler.sendMessage(handler.obtainMessage(DialogMessageRouter.MSG_SUCCESS_UNPAID));
									                } 
									                else if (1 == queryType) {
									                	handler.sendMessage(handler.obtainMessage(DialogMessageRouter.MSG_SUCCESS_PAID));
									                }
												}
											}
										}
									}
								}
								
							} catch (Exception e) {


								// Reached when any step of the success path threw, including a
								// missing jtfk_query_response. getJSONObject here also throws if
								// error_response is absent, and that JSONException leaves this
								// catch to be printed by the outer one.
								if(success_response != null && success_response.getJSONObject("error_response") != null) {
									
									errorResponse = success_response.getJSONObject("error_response");
									
									if(errorResponse != null) {
										
										// sub_code and res_timestamp are both read before any
										// message is sent, so if either is missing, neither the
										// code 12 message nor the sub_code message goes out.
										currentSubcode = errorResponse.getInt("sub_code");
										resTimestamp = errorResponse.getString("res_timestamp");

					                    // Code 12 sends MSG_CODE_12 independently of the sub_code
					                    // switch below, so one reply can produce two messages.
					                    switch(errorResponse.getInt("code")){
					                    	case 12:
					                    		handler.sendMessage(handler.obtainMessage(DialogMessageRouter.MSG_CODE_12));
					                    		break;
					                    }
										
										// Each listed sub_code maps to its own message id; an
										// unlisted sub_code sends nothing.
										switch (currentSubcode) {
											case 70015:
												handler.sendMessage(handler.obtainMessage(DialogMessageRouter.MSG_QUERY_70015));
												break;
											case 70016:
												handler.sendMessage(handler.obtainMessage(DialogMessageRouter.MSG_QUERY_70016));
												break;
											case 70022:
												handler.sendMessage(handler.obtainMessage(DialogMessageRouter.MSG_QUERY_70022));
												break;
							                case 70023:
							                	handler.sendMessage(handler.obtainMessage(DialogMessageRouter.MSG_QUERY_70023));
							                	break;
							                case 70017:
							                	handler.sendMessage(handler.obtainMessage(DialogMessageRouter.MSG_QUERY_70017));
							                	break;
							                case 70018:
							                	handler.sendMessage(handler.obtainMessage(DialogMessageRouter.MSG_QUERY_70018));
							                	break;
							                case 70019:
							                	handler.sendMessage(handler.obtainMessage(DialogMessageRouter.MSG_QUERY_70019));
							                	break;
							                case 70020:
							                	handler.sendMessage(handler.obtainMessage(DialogMessageRouter.MSG_QUERY_70020));
							                	break;
							                case 70029:
							                	handler.sendMessage(handler.obtainMessage(DialogMessageRouter.MSG_QUERY_70029));
							                	break;
							                // 70030 is saved as a result with zero totals and a
							                // one-element records array {"noresult":true},
							                // whatever the queryType, before MSG_NO_RECORD_70030
							                // is sent.
							                case 70030:
							                	
								                record.setProvince(plateProvince);
								                record.setNumber(plateNumber);
								                CarQueryRecord.setInstance(record);
								                queryResult.setProvince(plateProvince);
								                queryResult.setPlateNumber(plateNumber);
								                queryResult.setVoitureNo(voitureNo);
								                queryResult.setEngineNo(engineNo);
								                queryResult.setTotalFine("0");
								                queryResult.setTotalPoints("0");
								                queryResult.setTimestamp(resTimestamp );
								                queryResult.setUnpaidCount("0");
								                jsonobject.put("noresult",true);
								                jsonarray.put(jsonobject);
								                queryResult.setRecords(jsonarray);
								                storage.saveQuery(queryResult);
								                handler.sendMessage(handler.obtainMessage(DialogMessageRouter.MSG_NO_RECORD_70030));
								                break;
							                case 70032:
							                	handler.sendMessage(handler.obtainMessage(DialogMessageRouter.MSG_QUERY_70032));
							                	break;
							                case 77777:
							                	handler.sendMessage(handler.obtainMessage(DialogMessageRouter.MSG_QUERY_77777));
							                	break;
							                case 79999:
							                	handler.sendMessage(handler.obtainMessage(DialogMessageRouter.MSG_QUERY_79999));
							                	break;
							                case 78888:
							                	handler.sendMessage(handler.obtainMessage(DialogMessageRouter.MSG_QUERY_78888));
									        	break;
										}
									}
									
								}
							}
							break;
						// Any payload type other than 1 sends the literal id 589828 and returns
						// before super.onPostExecute.
						default:
							// unsupported response type
							handler.sendEmptyMessage(589828);
							return;
					}
					break;
						
						
				// These codes carry no payload. 201 reuses MSG_ERROR_PARAMS, the same id that
				// "error=1000002" produces.
				case 102:
					handler.sendMessage(handler.obtainMessage(DialogMessageRouter.MSG_RESULT_102));
					break;
				case 110:
					handler.sendMessage(handler.obtainMessage(DialogMessageRouter.MSG_RESULT_110));
					
					break;
				case 201:
					handler.sendMessage(handler.obtainMessage(DialogMessageRouter.MSG_ERROR_PARAMS));
					
					break;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		super.onPostExecute(result);
	}

	/**
	 * Forwards to AsyncTask's onProgressUpdate only while the task is not cancelled.
	 */
	protected void reportProgress(Void... values) {
		if(!isCancelled()) {
			super.onProgressUpdate(values);
		}
	}
}
