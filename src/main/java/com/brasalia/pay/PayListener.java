/*
 * Bridges native game calls to the Java payment and login layer: each MingyouPayListener callback
 * gets a JSON string and parses it into shared singletons, such as the GameInfo from
 * GameInfoProvider, or into a fresh PayParams. It then hands off to PayManager, PayRequestManager,
 * ThirdLoginStart or the gift and WanRenChang dialogs. Most callbacks that touch the UI cast
 * mContext to Activity and move onto the UI thread. Purchases from doPay and from gift dialog
 * clicks both go through the private pay method. Results return to native code through the three
 * static wrappers, which turn a Result into JSON for MingyouPay.
 */
package com.brasalia.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.duoku.platform.single.DKPlatform;
import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.brasalia.login.ThirdLoginStart;
import com.brasalia.pay.gift.GiftContentParams;
import com.brasalia.pay.gift.GiftDialog;
import com.brasalia.pay.gift.GiftDialogContent;
import com.brasalia.pay.gift.GiftRequestManager;
import com.brasalia.pay.gift.WanRenChangRequestManager;
import com.brasalia.pay.jni.MingyouPay;
import com.brasalia.pay.jni.MingyouPayListener;
import com.brasalia.pay.model.FastBuyModel;
import com.brasalia.pay.model.GameInfo;
import com.brasalia.pay.model.GoodsItem;
import com.brasalia.pay.model.PayWay;
import com.brasalia.pay.provider.GameInfoProvider;
import com.brasalia.pay.provider.GoodsItemProvider;
import com.brasalia.pay.provider.PayWayProvider;
import com.brasalia.pay.ui.WanRenChangPayDialog;
import com.brasalia.pay.utils.AppConfig;
import com.brasalia.pay.utils.LogUtil;
import com.brasalia.pay.utils.UtilHelper;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayListener implements MingyouPayListener {

	/**
	 * Shared by every callback; the UI-thread paths cast it to Activity, so it must hold an
	 * Activity whenever those run.
	 */
	public Context mContext;
	public PayListener(Context context) {
		mContext = context;
	}
	public void setContext(Context context) {
		mContext = context;
	}

	@Override
	public void loginSDK(final String json) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With third-party login, the ids from the JSON go into the shared GameInfo before
				// the login UI opens; otherwise native code is told at once with code 100 and an
				// empty token.
				if (AppConfig.isThirdLogin) {
					GameInfo g = GameInfoProvider.getInstance().getGameInfo();
					int loginFlag = 0;
					try {
						JSONObject jobj = new JSONObject(json);
						g.setCid(jobj.getInt("cid"));
						g.setGameid(jobj.getInt("gameid"));
						g.setScid(jobj.getString("scid"));
						String callbackInfo = jobj.optString("callbackInfo");
						if(!TextUtils.isEmpty(callbackInfo)){
							// When callbackInfo is present it must be a decimal integer and
							// becomes the flag for showThirdLogin, so "2" gives 2; an absent or
							// empty value keeps 0.
							loginFlag = Integer.valueOf(callbackInfo);
						}
					} catch (JSONException e) {
						// Malformed or incomplete JSON ends with an unchecked exception on the UI
						// thread and sends no reply to native code.
						throw new RuntimeException(e);
					}
					
					ThirdLoginStart.getInstance().showThirdLogin(loginFlag);
				} else {
					nativeOnSDKLoginWrapper(new Result(100), "");
				}
			}
		});
		
	}

	@Override
	public void initMingyouPay(String json) {
		// Fills the shared GameInfo singleton; every key except playid is required, and playid
		// defaults to 0.
		GameInfo g = GameInfoProvider.getInstance().getGameInfo();
		try {
			JSONObject jobj = new JSONObject(json);
			g.setBrand(jobj.getInt("brand"));
			g.setCid(jobj.getInt("cid"));
			g.setPlayid(jobj.optInt("playid",0));
			g.setGameid(jobj.getInt("gameid"));
			g.setGamever(jobj.getString("gamever"));
			g.setScid(jobj.getString("scid"));
			g.setToken(jobj.getString("token"));
			g.setUid(jobj.getLong("uid"));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}

		// Only a completion code of 5 runs initPlistString and then thirdPayInit; any other code
		// leaves third-party payment setup untouched.
		PayRequestManager.getInstance().payInit(new PayRequestManager.OnPayInitCompleteListener() {
			@Override
			public void onPayInitComplete(Result result) {
				if (result.getCode() == 5) {
					PayManager.initPlistString();
					PayManager.getInstance(mContext).thirdPayInit();
				}
			}
		});

	}
	
	@Override
	public void onGamePayEvent(String json) {

		try {
			LogUtil.d("PayListener>onGamePayEvent:" + json.toString());
			// netReceive parses the JSON itself; its JSONException is logged and dropped, so
			// native code gets no reply for a bad event.
			PayManager.getInstance(mContext).netReceive(json);
		} catch (JSONException e) {
			LogUtil.e(e);
		}
	}
	
	@Override
	public void doPay(final String json) {
		
		((Activity) mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// pp exists before parsing so the error paths below can still report through
				// nativeOnSDKPayEventWrapper even when no field was set.
				final PayParams pp = new PayParams();
				int dataType, shopid, count, payFrom;
				String callbackInfo, title, desc;
				JSONObject jGoodsItem;
				try {
					JSONObject jsonObj = new JSONObject(json);
					LogUtil.d("pay(shopid, pp, tempGoods);" + " : "
							+ json.toString());
					
					int payFromType = jsonObj.getInt("payFromType");
					// Both WanRenChang payFromType values open the WanRenChang dialog over the
					// cached goods list and return without calling pay; the quick-buy value also
					// preselects the goods item from the JSON.
					if(payFromType == WanRenChangPayDialog.PAYFROM_WAN_RENCHANG){//万人场购买列表
						PayUtils.showWanRenChangPayDialog(mContext,pp,WanRenChangRequestManager.goodsItemList,null);
						return ;
					}
					else if(payFromType == WanRenChangPayDialog.PAYFROM_WAN_RENCHANG_QUICK_BUY){//万人场快速充值按钮
						jGoodsItem = jsonObj.getJSONObject("goodsItem");
						GoodsItem  defaultGoods = new GoodsItem(jGoodsItem);
						PayUtils.showWanRenChangPayDialog(mContext,pp,WanRenChangRequestManager.goodsItemList,defaultGoods);
						return ;
					}
					
					count = jsonObj.optInt("count");
					dataType = jsonObj.optInt("dataType");
					jGoodsItem = jsonObj.getJSONObject("goodsItem");
					shopid = jGoodsItem.getInt("shopid");
					// dataType and count fall back when absent or not positive, so JSON with only
					// goodsItem.shopid 7 and a non-WanRenChang payFromType yields dataType 2,
					// count 1 and shopid 7.
					dataType = dataType > 0 ? dataType : 2;
					payFrom = jsonObj.getInt("payFromType");
					title = jsonObj.optString("title");
					desc = jsonObj.optString("desc");
					callbackInfo = jsonObj.optString("callbackInfo");

					count = count > 0 ? count : 1;
					pp.setDataType(dataType).
					setCount(count).
					setShopid(shopid).
					setPayFrom(payFrom).
					setTitle(title).
					setDesc(desc).
					setCallbackInfo(callbackInfo);
				} catch (JSONException e) {
					LogUtil.e(e);
					// A missing payFromType, goodsItem or shopid reports code 1009 and stops.
					nativeOnSDKPayEventWrapper(pp,new Result(1009));
					return;
				}
				GoodsItem	tempGoods;
				try {
					// Building the GoodsItem is a separate step with the same 1009 report; pay
					// uses this item only when no registered goods exist for shopid.
					tempGoods = new GoodsItem(jGoodsItem);
				} catch (JSONException e) {
					LogUtil.e(e);
					nativeOnSDKPayEventWrapper(pp,new Result(1009));
					return;
				}
				
				pay(shopid, pp, tempGoods);
			}
		});
		
	}
	

	@Override
	public void logoutSDK() {
		// Without third-party login, logout reports code 100 at once on the calling thread; only
		// the third-party path moves to the UI thread.
		if (AppConfig.isThirdLogin) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ThirdLoginStart.getInstance().logoutSDK();
				}
			});
		} else {
			nativeOnSDKLogoutWrapper(new Result(100), null);
		}

	}

	@Override
	public void exitGame() {
		
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (AppConfig.isThirdLogin) {
					ThirdLoginStart.getInstance().exitGame();
				} else {
					// The DKPlatform exit callback builds the exit payload, runs destroyGame
					// through the registered listener, and only then notifies native code of the
					// exit.
					DKPlatform.getInstance().bdgameExit((Activity) mContext, new IDKSDKCallBack() {
								@Override
								public void onResponse(String paramString) {
									LogUtil.d("BaiduExit:" + paramString);
									JSONObject jobj = new JSONObject();
									try {
										jobj.put("is3rdExiterProvide", true);
										jobj.put("userOperator", 1);
									} catch (JSONException e) {
										LogUtil.e(e);
									}
									MingyouPay.getMingyouPayListener().destroyGame();
									MingyouPay.nativeOnExitGame(jobj.toString());
								}
							});
				}
			}
		});
	}

	@Override
	public void destroyGame() {
		LogUtil.d("destroyGame()");
		
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The reflective initializeApp call runs only for card type 1 when PLIST_TABLE has
				// key "103"; lookup by name needs no compile-time reference to the billing class,
				// and any failure is printed and ignored.
				if (UtilHelper.getMobileCardType(mContext) == 1
						&& PayManager.PLIST_TABLE.containsKey("103")) {
					try {
						Class<?> gameInterface = Class
								.forName("cn.cmgame.billing.api.GameInterface");
						Method initializeApp = gameInterface
								.getMethod("initializeApp");
						initializeApp.invoke(gameInterface);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void external(String json) {
		try {
            JSONObject jobj = new JSONObject(json);
            // Only method "alertGift" is handled; other methods are ignored, and a JSON parse
            // failure is rethrown unchecked.
            String method = jobj.optString("method", "");
            JSONObject jdata = jobj.optJSONObject("data");
            if (method.equals("alertGift")) {
            	int posId = jdata.optInt("posId");
            	final int parentPosId = jdata.optInt("parentPosId");
            	int giftId = jdata.optInt("giftId");
            	final int shopId = jdata.optInt("shopId");
            	// All four ids must be positive; optInt gives 0 for a missing key, so any absent
            	// id leads to the error log instead.
            	if(posId>0&&parentPosId>0&&giftId>0&&shopId>0){
            		// Own params for each alert, so a later alert leaves this one's alone.
            		final PayParams ppp = new PayParams();
            		final GiftContentParams gcp = new GiftContentParams();
            		gcp.setRequest(new GiftContentParams.Request());
            		gcp.getRequest().setGiftId(giftId);
            		gcp.getRequest().setShopId(shopId);
            		gcp.getRequest().setParentPosId(parentPosId);
            		gcp.getRequest().setPosId(posId);
            		GiftRequestManager.getInstance().reqContent(gcp, new GiftRequestManager.OnGetContentListener() {
						@Override
						public void onGetContentComplete(Result r) {
							// On code 51, the dialog is shown only if the content's isShow flag is
							// set, and only after PayPrepareRequest has finished with ppp.
							if (r.getCode() == 51){
								LogUtil.d("gcp.getResponse()="+gcp.getResponse());
								LogUtil.d("gcp.getResponse()getContent="+gcp.getResponse().getContent());
								if(gcp.getResponse().getContent().isShow()){
									ppp.setShopid(shopId);
									ppp.setPlist(PayManager.getPlistString());
									LogUtil.d("GiftRequestManager + "+  PayManager.getPlistString());
									LogUtil.d("礼包请求111111111111");
									// The flag is static on PayManager and is not reset here, so
									// it stays true after this alert.
									PayManager.IS_SKY_MDO_SHOW_MSG=true;
									PayUtils.setPayExternal(ppp);
									new PayPrepareRequest(mContext).request(ppp, new PayPrepareRequest.OnPreparedListener() {
										
										@Override
										public void onPrepared() {
											GiftDialog gd = new GiftDialog(mContext, gcp);
											gd.show();
											gd.setOnPayClickListener(new GiftDialog.OnPayClickListener() {
												
												@Override
												public void onClick(GiftContentParams gcp, int index) {
													// A click records the chosen button index, fills ppp
													// with dataType 2, count 1, the gift's shopId and
													// payFrom 642, and builds a goods item from that
													// button's price and the gift's goods name for pay.
													gcp.getResponse().getContent().setCurBtnIndex(index);
													ppp.setGiftContentParams(gcp);
													ppp.setDataType(2).
													setCount(1).
													setShopid(gcp.getRequest().getShopId()).
													setPayFrom(642);
													GiftDialogContent.Btn btn = gcp.getResponse().getContent().getBtns().get(index);
													GoodsItem tempGoods = new GoodsItem(gcp.getRequest().getShopId(),btn.getPrice(), gcp.getResponse().getContent().getGoodsName());
													pay(gcp.getRequest().getShopId(),ppp, tempGoods);
												}
											});
										}
									});
								}
							}
						}
					});
            	}else {
            		LogUtil.e("json解析错误,无法获取postId或giftId");
				}
			}
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
	}
	
	/**
	 * pay needs a non-empty pay-way list; when it is empty it shows a toast and reports 1007 if
	 * init is already running, or starts a new init with no listener and reports 1008.
	 */
	private void pay(int shopid,PayParams pp, GoodsItem tempGoods){
		List<PayWay> payways = PayWayProvider.getInstance(mContext).getPayWayList();
		if(payways.isEmpty()){
			LogUtil.w("支付时检查支付列表为空,正在初始化或重新初始化");
			Toast.makeText(mContext, mContext.getString(R.string.buyerror), Toast.LENGTH_LONG).show();
			if(PayRequestManager.getInstance().isPayIniting()){
				nativeOnSDKPayEventWrapper(pp,new Result(1007));
			}
			else {
				PayRequestManager.getInstance().payInit(null);
				nativeOnSDKPayEventWrapper(pp,new Result(1008));
			}
		}else {
			GoodsItem goodsItem = GoodsItemProvider.getInstance().findGoodsItemById(shopid);
			// An unknown shopid gets the fallback item, tagged with its last successful pay sign
			// from FastBuyModel, matched to pay ways and registered, so a later purchase of the
			// same id finds it.
			if (goodsItem == null) {
				goodsItem = tempGoods;
				for(int id : FastBuyModel.lastPayGoods.keySet()){
					if(id == goodsItem.shopID){
						goodsItem.lastSucPaySign = FastBuyModel.lastPayGoods.get(id);
					}
				}
				PayWayProvider.getInstance(mContext).matchGoodsItem(goodsItem);
				GoodsItemProvider.getInstance().add(goodsItem);
			}
			// amount is pointValue times count, so pointValue 600 with count 3 gives 1800; the
			// plist string is attached to every purchase here.
			pp.setPlist(PayManager.getPlistString()).setAmount(pp.getGoodsItem().pointValue * pp.getCount());
			// isNotEnoughLedou purchases get UI girl type 2, and market or isFirstOrPromotion
			// purchases have their title and description blanked.
			if(PayParams.PayFrom.isNotEnoughLedou(pp.getPayFrom())){
				pp.setUiGirlType(2);
			}
			if(PayParams.PayFrom.isMarketBuy(pp.getPayFrom()) || PayParams.PayFrom.isFirstOrPromotion(pp.getPayFrom())){
				pp.setTitle("").setDesc("");
			}
			
			PayManager.getInstance(mContext).requestBuyProp(pp);
		}
	}
	
	/**
	 * signtype and orderno are added only when the params carry a response; external is parsed so
	 * native code gets a nested object, and a parse error is logged while the fields already put
	 * are still sent.
	 */
	public static void nativeOnSDKPayEventWrapper(PayParams p, Result res){
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("code", res.getCode());
			jobj.put("error", res.getError());
			jobj.put("callbackInfo", p.getCallbackInfo());
			if(p.getResponse()!= null ){
				jobj.put("signtype", p.getResponse().getSigntype());
			}
			if(p.getResponse()!= null ){
				jobj.putOpt("orderno", p.getResponse().getOrderno());
			}
			if(!TextUtils.isEmpty(res.getExternal())){
				JSONObject jext = new JSONObject(res.getExternal());
				jobj.putOpt("external", jext);
			}
		} catch (JSONException e) {
			LogUtil.e(e);
		}
		String jsonStr = jobj.toString();
		LogUtil.d("nativeOnSDKPayEventWrapper() " + jsonStr);
		MingyouPay.nativeOnSDKPayEvent(jsonStr);
	}
	
	/**
	 * Unlike the pay wrapper, external goes in as a plain string, and a null or empty token
	 * becomes an empty string.
	 */
	public static void nativeOnSDKLoginWrapper(Result res, String token){
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("code", res.getCode());
			jobj.put("error", res.getError());
			jobj.put("external", res.getExternal());
			jobj.put("token", TextUtils.isEmpty(token) ? "" : token);
		} catch (JSONException e) {
			LogUtil.e(e);
		}
		String jsonStr = jobj.toString();
		LogUtil.d("nativeOnSDKLoginWrapper() " + jsonStr);
		MingyouPay.nativeOnSDKLogin(jsonStr);
	}
	
	public static void nativeOnSDKLogoutWrapper(Result res, String callbackInfo){
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("code", res.getCode());
			jobj.put("error", res.getError());
			jobj.put("external", res.getExternal());
			// logoutSDK passes null here, so native code then receives an empty callbackInfo.
			jobj.put("callbackInfo", TextUtils.isEmpty(callbackInfo) ? "" : callbackInfo);
		} catch (JSONException e) {
			LogUtil.e(e);
		}
		String jsonStr = jobj.toString();
		LogUtil.d("nativeOnSDKLogoutWrapper() " + jsonStr);
		MingyouPay.nativeOnSDKLogout(jsonStr);
	}
	
}
