/*
 * The activity shows the bets stored in the "list" preferences, grouped by game, with their total,
 * and lets the seller remove one bet, clear them all, or submit them as a ticket for a chosen
 * draw. onCreate loads the draw names and draw records from the "tirages" preferences, reads the
 * saved bets, sorts them into per-game lists and shows them through TicketAdapter. Submitting
 * builds a JSON body from the login data, a per-ticket uid and the bets, and posts it with
 * HttpTask on a background thread. On a 200 reply the bets are replaced by the server's, a second
 * request is sent with OkHttp, and its callback prints according to the device maker or model,
 * stores the last ticket, clears the list and uid, and returns to VenteActivity. The per-game
 * lists are filled only in onCreate and are read by the printing code, so they reflect the bets
 * loaded when the activity was created.
 */
package com.example.lotto;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapter.TicketAdapter;

import background.ErrorListener;
import background.HttpTask;
import background.TicketListType;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import model.CentralInfo;
import model.TicketBet;
import model.Tirage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are public and shared between onCreate, the dialog listeners and the network
 * callbacks. Most are written in one of these and read in another.
 */
public class FicheActivity extends android.app.Activity {
	public ListView ticketList;
	public TicketAdapter ticketAdapter;
	public Button printButton, trashButton;
	public TextView totalView;
	/**
	 * Sum of the bet amounts loaded in onCreate. It is not recomputed when bets are removed, and
	 * submitTicket sends it as "price".
	 */
	public int totalPrice = 0;
	public InputStream logoStream;
	public Bitmap logoBitmap;
	/**
	 * Identifier of the ticket being submitted. submitTicket reads it from the "uid" preferences
	 * under "UIDz" or builds and stores a new one.
	 */
	public String uid = null;
	/**
	 * Set together with tirageId by the draw dialog when the tapped name matches a draw's
	 * shortName. Otherwise both keep their earlier values, which are null and 0 at first.
	 */
	public String selectedTirage;
	/**
	 * Filled by submitTicket from the "login" preferences. bankJson is read again later by the
	 * print layouts.
	 */
	public JSONObject userJson = null, bankJson = null, centralJson = null;
	public CentralInfo shopInfo;
	/**
	 * tirageNames feeds the draw dialog and tirages holds the draw records. The two are linked
	 * only by matching name against shortName, never by index.
	 */
	public ArrayList<String> tirageNames = new ArrayList<>();
	public ArrayList<Tirage> tirages = new ArrayList<>();
	public int tirageId;
	/**
	 * tickets is the whole saved bet list. allBets, which the list view shows, and the per-game
	 * lists are derived from it only in onCreate. lastTicket is written to the preferences after a
	 * ticket prints.
	 */
	public ArrayList<TicketBet> tickets = new ArrayList<>(), allBets = new ArrayList<>(), boulBets = new ArrayList<>(),
			loto3Bets = new ArrayList<>(), loto4Bets = new ArrayList<>(), loto5Bets = new ArrayList<>(), marriageBets = new ArrayList<>(),
			lastTicket = new ArrayList<>();
	/**
	 * Bets the server returned with a nonzero promotion_id. It is filled only on a successful
	 * submit and is passed to every print path.
	 */
	public ArrayList<TicketBet> promotionBets = new ArrayList<>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fiche);
		this.printButton = (Button) findViewById(R.id.btn_print);
		trashButton = (Button) findViewById(R.id.btn_trash_ticket);
		this.totalView = (TextView) findViewById(R.id.miztotal);
		
		// If the stored draw names are not a JSON array, the JSONException is only logged here and
		// the draw dialog has no names to offer.
		try {
			loadTirages();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SharedPreferences listPrefs = getSharedPreferences("list", MODE_PRIVATE);
		Gson gson = new Gson();
		String ticketsText = listPrefs.getString("List_key", "");
		Type type = new TicketListType(this).getType();
		// Gson yields null when no list is stored, so the check below swaps in an empty list.
		ArrayList<TicketBet> ticketBets = gson.fromJson(ticketsText, type);
		if (ticketBets == null) {
			ticketBets = new ArrayList<TicketBet>();
		}
		this.tickets = ticketBets;
		// Every bet adds to the total whatever its gameId. Ids 1 to 5 go to their per-game list,
		// and game 1 also goes straight into allBets, so the display order is game 1, then 3, 2, 4
		// and 5. For example, bets (game 3, 50) and (game 1, 25) give a total of 75 and allBets
		// [game 1, game 3]. A bet with any other gameId is counted in the total but not shown.
		for (TicketBet b : this.tickets) {
			this.totalPrice += b.bet;
			if (b.gameId == 1) {
				allBets.add(b);
				boulBets.add(b);
			}
			if (b.gameId == 2) {
				marriageBets.add(b);
			}
			if (b.gameId == 3) {
				loto3Bets.add(b);
			}
			if (b.gameId == 4) {
				loto4Bets.add(b);
			}
			if (b.gameId == 5) {
				loto5Bets.add(b);
			}

		}
		//add 3,4,5,marriage to main list
		for (TicketBet bet : loto3Bets){
			allBets.add(bet);
		}
		for (TicketBet bet : marriageBets){
			allBets.add(bet);
		}
		for (TicketBet bet : loto4Bets){
			allBets.add(bet);
		}
		for (TicketBet bet : loto5Bets){
			allBets.add(bet);
		}
		totalView.setText(this.totalPrice + " HTG");
		this.ticketList = (ListView) findViewById(R.id.lisboulebolet);
		// The adapter is built on allBets, so list positions index allBets and not tickets.
		this.ticketAdapter = new TicketAdapter(this, this.allBets);
		this.ticketList.setAdapter(this.ticketAdapter);

		this.printButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The emptiness check uses tickets, the full saved list, rather than the shown
				// allBets.
				if (tickets.isEmpty()) {
					showError(FicheActivity.this, "Ajoute boul tanpri.");
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(FicheActivity.this);
					builder.setTitle("Tiraj");
					// The dialog offers tirageNames with the first item checked. Only a tap runs
					// this listener, and a tap submits at once with no separate confirm step.
					builder.setSingleChoiceItems(tirageNames.toArray(new String[tirageNames.size()]), 0, new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Every draw is scanned. If several share the name the last match
							// wins, and if none match, tirageId and selectedTirage keep their
							// previous values.
							for (int i = 0; i < tirages.size(); i++) {
								Tirage currentTirage = tirages.get(i);
								if (tirageNames.get(which).equalsIgnoreCase(currentTirage.shortName)) {
									tirageId = currentTirage.id;
									selectedTirage = tirageNames.get(which);
								}
							}
							Toast.makeText(FicheActivity.this, selectedTirage, Toast.LENGTH_SHORT).show();
							dialog.dismiss();
							// submitTicket shows its own progress dialog. A JSONException it
							// throws before its network thread starts ends up here and is only
							// logged.
							try {
								submitTicket();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}).show();
				}
			}
		});
		this.ticketList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(FicheActivity.this);
				builder.setTitle("Eskew si?");
				builder.setMessage("Eske w vle retire boul sa");
				builder.setPositiveButton("Wi", new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The position comes from the list view, which shows allBets, so it
						// indexes allBets; the same bet object is then removed from tickets.
						// recreate() then reruns onCreate, which reloads the saved list and
						// rebuilds the groups and the total. The total shown just before that is
						// the old one.
						tickets.remove(allBets.get(position));
						saveList();
						totalView.setText(totalPrice + " HTG");
						ticketAdapter = new TicketAdapter(FicheActivity.this, tickets);
						ticketList.setAdapter(ticketAdapter);
						recreate();
					}
				});
				builder.setNegativeButton("non", null);
				builder.show();
				// Returning true consumes the long press, so no normal item click follows it.
				return true;
			}
		});
		trashButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(FicheActivity.this);
				b.setTitle("Eskew si?");
				b.setMessage("Eske w vle efase tout boul sa yo?");
				b.setPositiveButton("Wi", new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The uid is cleared with the bets, so the next ticket gets a fresh uid in
						// submitTicket.
						resetUid();
						tickets.clear();
						saveList() ;
						Toast.makeText(FicheActivity.this, "Tout boul yo efase", Toast.LENGTH_SHORT).show();
						ticketAdapter = new TicketAdapter(FicheActivity.this, tickets);
						ticketList.setAdapter(ticketAdapter);
						Intent ventePage = new Intent(FicheActivity.this, VenteActivity.class);
						// CLEAR_TASK combined with NEW_TASK removes this activity and the rest of
						// its task and starts VenteActivity as the task's only activity.
						ventePage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(ventePage);
					}
				});
				b.setNegativeButton("non", null);
				b.show();
			}
		});
	}
	
	/**
	 * Shows a modal alert titled "Erè" with a warning icon, whose Ok button is handled by an
	 * ErrorListener built from the activity. It is static and takes the activity so the anonymous
	 * listeners and callbacks can call it.
	 */
	public static void showError(FicheActivity activity, String msg) {
	    new AlertDialog.Builder(activity).setTitle("Erè").setIcon(R.drawable.ic_warning)
	            .setMessage(msg).setPositiveButton("Ok", new ErrorListener(activity)).show();
	}
	/**
	 * Reads the draw short names as a JSON array of strings and the draw records as a Gson list of
	 * Tirage, both from the "tirages" preferences.
	 */
	public void loadTirages() throws JSONException {
		//get TirageAbregers object from the shared preference
		SharedPreferences tiragesPref = getSharedPreferences("tirages", MODE_PRIVATE);
		Gson gson = new Gson();
		// get tirages List
		String tirageAbregers = tiragesPref.getString("TirageAbregers", "");
		// A value that is not a JSON array throws here, and the exception propagates to onCreate.
		JSONArray tirageAbregerArray = new JSONArray(tirageAbregers);
		for (int i = 0; i < tirageAbregerArray.length(); i++) {
			tirageNames.add(tirageAbregerArray.getString(i));
		}
		//get tarage object from the shared preference
		String mTirages = tiragesPref.getString("Tirages", "");
		TypeToken<ArrayList<Tirage>> listType = new TypeToken<ArrayList<Tirage>>() {
		};
		Type type = listType.getType();
		// Replaces the initial empty list with Gson's result.
		tirages = gson.fromJson(mTirages, type);
	}

	/**
	 * Stores lastTicket as JSON under "lastTicket" in the same "list" preferences that hold the
	 * current bets. The JSON string is built at call time, so later changes to the list are not
	 * stored. apply() updates the in-memory values at once and writes to disk in the background.
	 */
	public void saveLastTicket(){
		SharedPreferences listPrefs = getSharedPreferences("list", MODE_PRIVATE);
		SharedPreferences.Editor editor = listPrefs.edit();
		Gson gson = new Gson();
		String lastTicketJson = gson.toJson(this.lastTicket);
		editor.putString("lastTicket", lastTicketJson);
		editor.apply();
	}
	/**
	 * Stores tickets as JSON under "List_key", the key onCreate reads back.
	 */
	public void saveList(){
		SharedPreferences listPrefs = getSharedPreferences("list", MODE_PRIVATE);
		SharedPreferences.Editor editor = listPrefs.edit();
		Gson gson = new Gson();
		String ticketsJson = gson.toJson(this.tickets);
		editor.putString("List_key", ticketsJson);
		editor.apply();
	}

	/**
	 * Blanks the stored uid, and submitTicket then builds a new one on the next call. "TSTP" is
	 * left as it is, so the counter keeps climbing.
	 */
	public void resetUid (){
		SharedPreferences uidPref  = getSharedPreferences("uid", MODE_PRIVATE);
		SharedPreferences.Editor editor = uidPref.edit();
		editor.putString("UIDz", "");
		editor.apply();
	}
	/**
	 * The steps run in order: show a non-cancelable progress dialog, serialize the bets, read
	 * user, bank and central data from "login", get or create the uid, pick a device id, build the
	 * body, then post on a new thread and handle the reply on the UI thread. Any JSONException
	 * thrown before the thread starts propagates to the caller.
	 */
	public void submitTicket() throws JSONException {
		Toast.makeText(this, "Tanpri Tann...", Toast.LENGTH_SHORT).show();
		ProgressDialog pDialog = new ProgressDialog(FicheActivity.this);
		pDialog.setTitle("Chajman");
		pDialog.setMessage("Tanpri Tann...");
		pDialog.setCancelable(false);
		// Only code can close the dialog, and each response branch and each save callback
		// dismisses it.
		pDialog.show();
		//the bets as a json array for the request body
		Gson treeGson = new Gson();
		// The list is written into a tree and its text is reparsed as the boules JSONArray.
		JsonElement boulesTree = treeGson.toJsonTree(tickets);
		// The boules array carries the TicketBet fields in the form Gson writes them.
		JSONArray boules = new JSONArray(boulesTree.toString());
		String userStr = getSharedPreferences("login", MODE_PRIVATE).getString("User", "");
		// The stored user text keeps its fields inside a "nameValuePairs" object, so that object
		// is unwrapped first. Bank and Central below are read the same way.
		userJson = new JSONObject(userStr).getJSONObject("nameValuePairs");
		int userId = Integer.parseInt(userJson.getString("id"));
		SharedPreferences shared = getSharedPreferences("login", MODE_PRIVATE);
		String jsonbanks = shared.getString("Bank", "");
		bankJson = new JSONObject(jsonbanks).getJSONObject("nameValuePairs");
		String jsonCentral = shared.getString("Central", "");
		centralJson = new JSONObject(jsonCentral).getJSONObject("nameValuePairs");
		String nom_central = centralJson.getString("nom");
		String adresse_central = centralJson.getString("adresse");
		String tele_central = centralJson.getString("telephone");
		String message_central = centralJson.getString("message");
		String slogan_central = centralJson.getString("slogan");
		// shopInfo is built here and used only by the print layouts in the save callback.
		shopInfo = new CentralInfo(nom_central, adresse_central, tele_central, message_central, slogan_central);
		int bankId = Integer.parseInt(bankJson.getString("id"));
		SharedPreferences uidPrefs = getSharedPreferences("uid", MODE_PRIVATE);
		uid = uidPrefs.getString("UIDz", "");
		String tstp = uidPrefs.getString("TSTP", "");
		// A stored uid is reused, so submitting again after a failed or rejected attempt sends the
		// same uid. A new one is made only after resetUid has cleared it.
		if (uid.isEmpty()) {
			long lastId = 0;
			// With no counter stored yet, the seed is the first draw's date parsed as yyyy-MM-dd,
			// in milliseconds at local midnight. A parse failure or a missing draw is logged and
			// leaves the seed at 0.
			if (tstp.isEmpty()) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				try {
					lastId = dateFormat.parse(tirages.get(0).date).getTime();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Otherwise the seed is the last counter stored under "TSTP".
				lastId = Long.parseLong(getSharedPreferences("uid", MODE_PRIVATE).getString("TSTP", ""));
			}
			// The cast binds to lastId before the addition, so the long is narrowed to int first
			// and a millisecond date keeps only its low 32 bits. Then 1 is added: a stored "41"
			// gives 42.
			int timestamp = (int) lastId + 1;
			String mTimestamp = String.valueOf(timestamp);
			SharedPreferences.Editor writer = getSharedPreferences("uid", MODE_PRIVATE).edit();
			// Storing the new value makes the next uid seed from it, so successive tickets get 42,
			// 43 and so on.
			writer.putString("TSTP", mTimestamp);
			writer.apply();
			try {
				// With user id 7, bank id 3 and timestamp 42, the uid is "u7B3ts42".
				uid = "u" + Integer.parseInt(userJson.getString("id")) + "B" + Integer.parseInt(bankJson.getString("id")) + "ts" + timestamp;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SharedPreferences.Editor uidWriter = getSharedPreferences("uid", MODE_PRIVATE).edit();
			uidWriter.putString("UIDz", uid);
			uidWriter.apply();
			
		}
		JSONObject jsonBody = new JSONObject();
		String model = android.os.Build.MODEL;
		String idm;
		// Below Android 10 the telephony device id is used when present, with ANDROID_ID as the
		// fallback. From Android 10 on only ANDROID_ID is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			if (telephonyManager.getDeviceId() !=null){
				idm = telephonyManager.getDeviceId();
			}else {
				idm = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		} else {
			idm = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		try {
			jsonBody.put("idm", idm);
			jsonBody.put("uid", uid);
			jsonBody.put("system", "MOBILE_POS "+model);
			jsonBody.put("user_id", userId);
			jsonBody.put("tirage_id", tirageId);
			jsonBody.put("bank_id", bankId);
			// price is the total computed in onCreate, not a sum taken from boules.
			jsonBody.put("price", totalPrice);
			jsonBody.put("boules", boules);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String requestBody = jsonBody.toString();
		Log.d("REQUEST_RESPONSE", requestBody);
		String url = getString(R.string.api_server) + "create/ticket";
		// This runs off the UI thread. execute() is called here, and its responseCode and response
		// are read in the block queued with runOnUiThread after execute() returns.
		Runnable postTicket = new Runnable() {
			@Override
			public void run() {
				HttpTask httpPostCreate = new HttpTask(FicheActivity.this, url);
				httpPostCreate.setMethod("post");
				httpPostCreate.body = requestBody;
				httpPostCreate.sendAsJson = true;
				httpPostCreate.execute();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Integer code = httpPostCreate.responseCode == null ? 0 : httpPostCreate.responseCode;
						// No response code (the server could not be reached) shows as "Erè 0".
						if (code == 200) {
							try {
								// The reply must hold "message" and a "Ticket" object with
								// "Boules". A missing key throws a JSONException that is caught at
								// the end of this branch and only logged.
								JSONObject obj = new JSONObject(httpPostCreate.response);
								// get message
								String message = obj.getString("message");
								// get ticket
								JSONObject ticket = obj.getJSONObject("Ticket");
								// get boules
								JSONArray boulArrs = ticket.getJSONArray("Boules");
								// On success the local bets and promotionBets are replaced by the
								// server's Boules. promotion_id 0 marks an ordinary bet, and any
								// other value goes to promotionBets, which appear only under their
								// promotion heading when printed.
								tickets.clear();
								promotionBets.clear();
								for (int i = 0; i < boulArrs.length(); i++) {
									JSONObject boule = boulArrs.getJSONObject(i);
									int game_id = boule.getInt("game_id");
									int number = boule.getInt("number");
									int gameoption = boule.getInt("gameoption");
									int amount = boule.getInt("bet");
									Integer promo_id = boule.getInt("promotion_id");
									TicketBet ticketBet;
									//if promo_id is 0 then it's is ordinary ticket bet, otherwise
									//the number is from a promotion
									if ( promo_id == 0){
										 ticketBet = new TicketBet(game_id, number, gameoption, amount, promo_id);
										 tickets.add(ticketBet);
									}else {
										//save the promotion number
										ticketBet = new TicketBet(game_id, number, gameoption, amount, promo_id);
										promotionBets.add(ticketBet);
									}
								}
								Toast.makeText(FicheActivity.this, message, Toast.LENGTH_SHORT).show();
								//now contact the server to save the ticket_number
								String ticket_number = ticket.getString("ticket_number");
								// A second GET reports the ticket_number. Printing, clearing and
								// the return to VenteActivity happen only in that call's success
								// callback onResponse(). The failure callback onFailure() only
								// closes the progress dialog.
								String saveTicketUrl = getString(R.string.api_server)+"save/ticket?ticket_number="+ticket_number;
								// A new OkHttpClient is made for each ticket, and the GET goes to
								// the same api_server base as the post.
								OkHttpClient saveTicketHttpClient = new OkHttpClient();
								Request.Builder httpRequestBuilder = new Request.Builder();
								httpRequestBuilder.url(saveTicketUrl);
								Call httpCall = saveTicketHttpClient.newCall(httpRequestBuilder.build());
								Callback saveCallback = new Callback() {
									@Override
									public void onResponse(Call httpCall, Response httpResponse) {
										//Time to print now withou intent
										String model = android.os.Build.MODEL;
										// Names are matched exactly and with case, against both
										// the manufacturer and the model.
										String[] printerDevices = {"Mobiwire","MOBIIOT","MobiPrint4_Plus","SUNMI","alps","POS-OS01","POSC-OS01","TPS320","TPS390","TPS520","TPS570","TPS900","TPS900B", "unknow", "POSC-OS01"};
										// A device counts as a known printer if either its
										// manufacturer or its model is in printerDevices. Anything else
										// falls through to printTicketBluetooth.
										if (Arrays.asList(printerDevices).contains(Build.MANUFACTURER) || Arrays.asList(printerDevices).contains(model)){

											// The branches are tried in order and the first match
											// wins. This first one tests the manufacturer exactly
											// and hands everything to App's print method for that
											// maker, and a RemoteException is only logged.
											if (TextUtils.equals(Build.MANUFACTURER, "SUNMI")){

												try {
													App.getInstance().printTicketSunmi(tickets, selectedTirage, ticket, promotionBets);
												} catch (RemoteException e) {
													e.printStackTrace();
												}
											}else if (TextUtils.equals(Build.MANUFACTURER, "Mobiwire") || TextUtils.equals(Build.MANUFACTURER, "MOBIIOT") || model.equalsIgnoreCase("MobiPrint4_Plus")){

												App.getInstance().printTicketCsApi(tickets, selectedTirage, ticket, promotionBets);

											}else if (TextUtils.equals(Build.MANUFACTURER.toLowerCase(), "alps") || model.equalsIgnoreCase("alps POSH5-OS01") || model.equalsIgnoreCase("alpsll 5501L") ||model.equalsIgnoreCase("TPS390")
													||model.equalsIgnoreCase("TPS320") ||model.equalsIgnoreCase("TPS520")
													||model.equalsIgnoreCase("TPS570") ||model.equalsIgnoreCase("TPS900")
													||model.equalsIgnoreCase("TPS900B") || TextUtils.equals(Build.MANUFACTURER.toLowerCase(), "unknow") || model.equalsIgnoreCase("POSC-OS01")) {

												try {
													App.getInstance().printTicketIpos(tickets, selectedTirage, ticket, promotionBets);
													App.getInstance().printTicketAsync(tickets, selectedTirage, ticket, promotionBets);
													try {
														// The logo is decoded from a raw resource, and the
														// stream is closed once the bitmap exists.
														logoStream = getResources().openRawResource(R.raw.imgfich);
														logoBitmap = BitmapFactory.decodeStream(logoStream);
														logoStream.close();
														App.getInstance().getDeviceHelper().setAlignment(1);
														App.getInstance().getDeviceHelper().printBitmap(logoBitmap);
														App.getInstance().getDeviceHelper().feedLines(2);
														App.getInstance().getDeviceHelper().setAlignment(1);
														App.getInstance().getDeviceHelper().printText(getString(R.string.app_name));
														App.getInstance().getDeviceHelper().feedLines(2);
														App.getInstance().getDeviceHelper().printText(shopInfo.getName() +"\n"+ shopInfo.getSlogan() +"\n");
														App.getInstance().getDeviceHelper().printText(bankJson.getString("name")+"\n");
														App.getInstance().getDeviceHelper().printText(selectedTirage+"\n");
														App.getInstance().getDeviceHelper().printText("TNo: "+ticket.getString("ticket_number")+"\n");
														App.getInstance().getDeviceHelper().printText("SEQ: "+ticket.getInt("sequence")+"\n");
														App.getInstance().getDeviceHelper().printText("Dat "+ticket.getString("date")+"\n");
														App.getInstance().getDeviceHelper().printText("--------------------------------\n");
														App.getInstance().getDeviceHelper().printText("Jwet     Boul     Opsyon     Miz\n");
														// The sections use the per-game lists filled in
														// onCreate from the saved bets, not the tickets list
														// rebuilt from the server's reply. Alignment 0 is
														// set before each heading and 2 before its lines.
														if (!boulBets.isEmpty()){
															App.getInstance().getDeviceHelper().setAlignment(0);
															App.getInstance().getDeviceHelper().printText("Bolèt\n");
															App.getInstance().getDeviceHelper().setAlignment(2);
															for (TicketBet ticketBet: boulBets){
																// Numbers are zero-padded to their game's width, so
																// 7 prints as "07" here and as "007" for Loto 3.
																// Loto 4 and 5 lines add the game option between the
																// number and the amount.
																App.getInstance().getDeviceHelper().printText(String.format("%02d",ticketBet.getNumber())+"               "+ticketBet.getBet() +" \n");
															}
														}
														if (!marriageBets.isEmpty()){
															App.getInstance().getDeviceHelper().setAlignment(0);
															App.getInstance().getDeviceHelper().printText("Mariyaj\n");
															App.getInstance().getDeviceHelper().setAlignment(2);
															for (TicketBet ticketBet: marriageBets){
																// Marriage numbers are padded to four digits and
																// split in the middle: 507 becomes "0507" and prints
																// as "05x07".
																String numString = String.format("%04d",ticketBet.getNumber());
																String marriageNumber = numString.substring(0,2) + "x" + numString.substring(2);
																App.getInstance().getDeviceHelper().printText(marriageNumber+"              "+ticketBet.getBet()+" \n");
															}
														}
														if (!loto3Bets.isEmpty()){
															App.getInstance().getDeviceHelper().setAlignment(0);
															App.getInstance().getDeviceHelper().printText("Loto 3\n");
															App.getInstance().getDeviceHelper().setAlignment(2);
															for (TicketBet ticketBet: loto3Bets){
																App.getInstance().getDeviceHelper().printText(String.format("%03d",ticketBet.getNumber())+"               "+ticketBet.getBet() +" \n");
															}
														}
														if (!loto4Bets.isEmpty()){
															App.getInstance().getDeviceHelper().setAlignment(0);
															App.getInstance().getDeviceHelper().printText("Loto 4\n");
															App.getInstance().getDeviceHelper().setAlignment(2);
															for (TicketBet ticketBet: loto4Bets){
																App.getInstance().getDeviceHelper().printText(String.format("%04d",ticketBet.getNumber())+"       "+ticketBet.getGameOption()+"      "+ticketBet.getBet()+" \n");
															}
														}
														if (!loto5Bets.isEmpty()){
															App.getInstance().getDeviceHelper().setAlignment(0);
															App.getInstance().getDeviceHelper().printText("Loto 5\n");
															App.getInstance().getDeviceHelper().setAlignment(2);
															for (TicketBet ticketBet: loto5Bets){
																App.getInstance().getDeviceHelper().printText(String.format("%05d",ticketBet.getNumber())+"       "+ticketBet.getGameOption()+"      "+ticketBet.getBet()+" \n");
															}
														}
														// Each entry of the ticket's "Promotion" array
														// prints its name, then every promotion bet whose
														// promotion id equals the entry's promoId, formatted
														// by game id as in the sections above. A promotion
														// bet matching no entry is not printed.
														JSONArray promotionArr = ticket.getJSONArray("Promotion");
														if (promotionArr.length() > 0 ){
															for (int i = 0; i < promotionArr.length(); i++) {
																JSONObject prom = promotionArr.getJSONObject(i);
																String promName = prom.getString("promotion");
																App.getInstance().getDeviceHelper().setAlignment(0);
																App.getInstance().getDeviceHelper().printText(promName+"\n");
																int promoId = prom.getInt("promoId");
																for (TicketBet ticketBet : promotionBets){
																	if (ticketBet.getPromotionId() == promoId){
																		if (ticketBet.getGameId() == 1){
																			App.getInstance().getDeviceHelper().printText(String.format("%02d",ticketBet.getNumber())+"               "+ticketBet.getBet() +" \n");
																		}if (ticketBet.getGameId() == 2){
																			String numString = String.format("%04d",ticketBet.getNumber());
																			String marriageNumber = numString.substring(0,2) + "x" + numString.substring(2);
																			App.getInstance().getDeviceHelper().printText(marriageNumber+"              "+ticketBet.getBet()+" \n");
																		}if (ticketBet.getGameId() == 3){
																			App.getInstance().getDeviceHelper().printText(String.format("%03d",ticketBet.getNumber())+"               "+ticketBet.getBet() +" \n");
																		}if (ticketBet.getGameId() == 4){
																			App.getInstance().getDeviceHelper().printText(String.format("%04d",ticketBet.getNumber())+"       "+ticketBet.getGameOption()+"      "+ticketBet.getBet()+" \n");
																		}if (ticketBet.getGameId() == 5){
																			App.getInstance().getDeviceHelper().printText(String.format("%05d",ticketBet.getNumber())+"       "+ticketBet.getGameOption()+"      "+ticketBet.getBet()+" \n");
																		}
																	}
																}

															}
														}
														App.getInstance().getDeviceHelper().printText("--------------------------------\n");
														App.getInstance().getDeviceHelper().setAlignment(2);
														// The printed total is the server's "miz", not
														// totalPrice.
														App.getInstance().getDeviceHelper().printText("Total:        "+ticket.getString("miz")+ " HTG\n");
														App.getInstance().getDeviceHelper().feedLines(1);
														App.getInstance().getDeviceHelper().setAlignment(1);
														App.getInstance().getDeviceHelper().printText("----- "+ticket.getString("ticket_number")+" -----\n");
														App.getInstance().getDeviceHelper().printText(shopInfo.getAddress() +"\n");
														App.getInstance().getDeviceHelper().printText("''"+shopInfo.getMessage() +"''\n");
														App.getInstance().getDeviceHelper().printText(shopInfo.getSlogan() +"\n");
														App.getInstance().getDeviceHelper().feedLines(2);
														App.getInstance().getDeviceHelper().feedLines(2);
													}catch (Exception e){}
												} catch (RemoteException e) {
													e.printStackTrace();
												}

											}else if (model.equalsIgnoreCase("POS-OS01")|| model.equalsIgnoreCase("POSC-OS01")){
												// The stream is opened and decoded outside the try,
												// and closed inside it.
												logoStream = getResources().openRawResource(R.raw.imgfich);
												logoBitmap = BitmapFactory.decodeStream(logoStream);
												try{
													logoStream.close();
													App.getInstance().getDeviceHelper().setAlignment(1);
													App.getInstance().getDeviceHelper().printBitmap(logoBitmap);
													App.getInstance().getDeviceHelper().feedLines(2);
													App.getInstance().getDeviceHelper().setAlignment(1);
													App.getInstance().getDeviceHelper().printText(getString(R.string.app_name));
													App.getInstance().getDeviceHelper().feedLines(2);
													App.getInstance().getDeviceHelper().printText(shopInfo.getName() +"\n"+ shopInfo.getSlogan() +"\n");
													App.getInstance().getDeviceHelper().printText(bankJson.getString("name")+"\n");
													App.getInstance().getDeviceHelper().printText(selectedTirage+"\n");
													App.getInstance().getDeviceHelper().printText("TNo: "+ticket.getString("ticket_number")+"\n");
													App.getInstance().getDeviceHelper().printText("SEQ: "+ticket.getInt("sequence")+"\n");
													App.getInstance().getDeviceHelper().printText("Dat "+ticket.getString("date")+"\n");
													App.getInstance().getDeviceHelper().printText("--------------------------------\n");
													App.getInstance().getDeviceHelper().printText("Jwet     Boul     Opsyon     Miz\n");
													if (!boulBets.isEmpty()){
														App.getInstance().getDeviceHelper().setAlignment(0);
														App.getInstance().getDeviceHelper().printText("Bolèt\n");
														App.getInstance().getDeviceHelper().setAlignment(2);
														for (TicketBet ticketBet: boulBets){
															App.getInstance().getDeviceHelper().printText(String.format("%02d",ticketBet.getNumber())+"               "+ticketBet.getBet() +" \n");
														}
													}
													if (!marriageBets.isEmpty()){
														App.getInstance().getDeviceHelper().setAlignment(0);
														App.getInstance().getDeviceHelper().printText("Mariyaj\n");
														App.getInstance().getDeviceHelper().setAlignment(2);
														for (TicketBet ticketBet: marriageBets){
															String numString = String.format("%04d",ticketBet.getNumber());
															String marriageNumber = numString.substring(0,2) + "x" + numString.substring(2);
															App.getInstance().getDeviceHelper().printText(marriageNumber+"              "+ticketBet.getBet()+" \n");
														}
													}
													if (!loto3Bets.isEmpty()){
														App.getInstance().getDeviceHelper().setAlignment(0);
														App.getInstance().getDeviceHelper().printText("Loto 3\n");
														App.getInstance().getDeviceHelper().setAlignment(2);
														for (TicketBet ticketBet: loto3Bets){
															App.getInstance().getDeviceHelper().printText(String.format("%03d",ticketBet.getNumber())+"               "+ticketBet.getBet() +" \n");
														}
													}
													if (!loto4Bets.isEmpty()){
														App.getInstance().getDeviceHelper().setAlignment(0);
														App.getInstance().getDeviceHelper().printText("Loto 4\n");
														App.getInstance().getDeviceHelper().setAlignment(2);
														for (TicketBet ticketBet: loto4Bets){
															App.getInstance().getDeviceHelper().printText(String.format("%04d",ticketBet.getNumber())+"       "+ticketBet.getGameOption()+"      "+ticketBet.getBet()+" \n");
														}
													}
													if (!loto5Bets.isEmpty()){
														App.getInstance().getDeviceHelper().setAlignment(0);
														App.getInstance().getDeviceHelper().printText("Loto 5\n");
														App.getInstance().getDeviceHelper().setAlignment(2);
														for (TicketBet ticketBet: loto5Bets){
															App.getInstance().getDeviceHelper().printText(String.format("%05d",ticketBet.getNumber())+"       "+ticketBet.getGameOption()+"      "+ticketBet.getBet()+" \n");
														}
													}
													JSONArray promotionArr = ticket.getJSONArray("Promotion");
													if (promotionArr.length() > 0 ){
														for (int i = 0; i < promotionArr.length(); i++) {
															JSONObject prom = promotionArr.getJSONObject(i);
															String promName = prom.getString("promotion");
															App.getInstance().getDeviceHelper().setAlignment(0);
															App.getInstance().getDeviceHelper().printText(promName+"\n");
															int promoId = prom.getInt("promoId");
															for (TicketBet ticketBet : promotionBets){
																if (ticketBet.getPromotionId() == promoId){
																	if (ticketBet.getGameId() == 1){
																		App.getInstance().getDeviceHelper().printText(String.format("%02d",ticketBet.getNumber())+"               "+ticketBet.getBet() +" \n");
																	}if (ticketBet.getGameId() == 2){
																		String numString = String.format("%04d",ticketBet.getNumber());
																		String marriageNumber = numString.substring(0,2) + "x" + numString.substring(2);
																		App.getInstance().getDeviceHelper().printText(marriageNumber+"              "+ticketBet.getBet()+" \n");
																	}if (ticketBet.getGameId() == 3){
																		App.getInstance().getDeviceHelper().printText(String.format("%03d",ticketBet.getNumber())+"               "+ticketBet.getBet() +" \n");
																	}if (ticketBet.getGameId() == 4){
																		App.getInstance().getDeviceHelper().printText(String.format("%04d",ticketBet.getNumber())+"       "+ticketBet.getGameOption()+"      "+ticketBet.getBet()+" \n");
																	}if (ticketBet.getGameId() == 5){
																		App.getInstance().getDeviceHelper().printText(String.format("%05d",ticketBet.getNumber())+"       "+ticketBet.getGameOption()+"      "+ticketBet.getBet()+" \n");
																	}
																}
															}

														}
													}
													App.getInstance().getDeviceHelper().printText("--------------------------------\n");
													App.getInstance().getDeviceHelper().setAlignment(2);
													App.getInstance().getDeviceHelper().printText("Total:        "+ticket.getString("miz")+ " HTG\n");
													App.getInstance().getDeviceHelper().feedLines(2);
													App.getInstance().getDeviceHelper().setAlignment(1);
													App.getInstance().getDeviceHelper().printText("----- "+ticket.getString("ticket_number")+" -----\n");
													App.getInstance().getDeviceHelper().printText(shopInfo.getAddress() +"\n");
													App.getInstance().getDeviceHelper().printText("''"+shopInfo.getMessage() +"''\n");
													App.getInstance().getDeviceHelper().printText(shopInfo.getSlogan() +"\n");
													App.getInstance().getDeviceHelper().feedLines(2);
													App.getInstance().getDeviceHelper().feedLines(2);
												}catch (Exception e){}

											}

										} else {
											// A device whose manufacturer and model both miss the
											// list prints through App's Bluetooth method.
											try {
												App.getInstance().printTicketBluetooth(tickets, selectedTirage, ticket, promotionBets);
											} catch (RemoteException e) {
												e.printStackTrace();
											}
										}
										//after printing save list to lastTickets
										lastTicket.clear();
										saveLastTicket();
										lastTicket = tickets;
										saveLastTicket();
										tickets.clear();
										// The saved list is emptied, so the next FicheActivity
										// starts with no bets.
										saveList();
										//remove UID
										resetUid();
										pDialog.dismiss();
										// Unlike trash and back, no task flags are set here.
										// VenteActivity is started on top and this activity is
										// then finished.
										Intent ventePage = new Intent(FicheActivity.this, VenteActivity.class);
										startActivity(ventePage);
										finish();

									}

									@Override
									public void onFailure(Call httpCall, IOException e) {
										// On a network failure only the dialog closes. The saved
										// list and the stored uid stay as they were, so submitting
										// again reuses the uid.
										pDialog.dismiss();
									}
								};
								httpCall.enqueue(saveCallback);
								// This toast appears right after the request is queued, before the
								// GET has answered.
								Toast.makeText(FicheActivity.this, "Tikè byen anrejistre", Toast.LENGTH_SHORT).show();

							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (code == 402){
							pDialog.dismiss();
							try {
								JSONObject jsonObject = new JSONObject(httpPostCreate.response);
								String message = jsonObject.getString("msg");
								showError(FicheActivity.this, message);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (code == 422){
							pDialog.dismiss();
							try {
								JSONObject jsonObject = new JSONObject(httpPostCreate.response);
								String message = jsonObject.getString("msg");
								showError(FicheActivity.this, message);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (code == 401){
							pDialog.dismiss();
							try {
								JSONObject jsonObject = new JSONObject(httpPostCreate.response);
								String msg = jsonObject.getString("msg");
								JSONObject data = jsonObject.getJSONObject("data");
								int number = (int) data.get("max");
								if (number >0){
									showError(FicheActivity.this,"Miz Maksimòm ou ka fè sou "+data.getString("number")+ " se "+data.getString("max"));
								}else {
									showError(FicheActivity.this,"Limit boul "+data.getString("number")+ " la rive, ou paka vann li ankò.");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							// Any other code, including 0 for no response, shows a short toast
							// with "Erè" and the code.
							pDialog.dismiss();
							Toast.makeText(FicheActivity.this, "Erè "+code, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		};
		// submitTicket returns as soon as the thread starts, and everything inside the Runnable
		// runs later.
		Thread postThread = new Thread(postTicket);
		postThread.start();
	}

	@Override
	public void onBackPressed() {
		// Back always opens VenteActivity in a fresh task that replaces this one, and
		// super.onBackPressed then finishes this activity.
		Intent ventePage = new Intent(FicheActivity.this, VenteActivity.class);
		ventePage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(ventePage);
		super.onBackPressed();
	}
}
