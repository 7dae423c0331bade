/*
 * Wraps the account endpoints of a remote card service: password and invitation-code login,
 * several registration variants, password change and reset, profile and avatar update, SMS code
 * requests and checks, and changing the mobile number. Every public method builds form parameters,
 * appends the suffix from TokenHelper.FetchToken to a fixed endpoint URL and posts it through the
 * inherited asynchronous client, so results reach the caller only through the listener. Success
 * handlers parse a JSON body whose "result" field is "0" on success and whose "reason" field holds
 * the server's message. Many of them also turn a returned user into an Account with the inherited
 * gson and save it and its access token through SharePreferenceHelper. Every callback checks the
 * shared inherited isInterrupt flag: when it is set, or no listener was given, the outcome is
 * dropped and the flag is cleared, so the first callback to arrive after an interruption is the
 * one swallowed.
 */
package com.fennonor.app.wcf;

import android.content.Context;
import android.util.Log;

import com.fennonor.app.entity.Account;
import com.fennonor.app.entity.AccountUpdateRequest;
import com.fennonor.app.entity.RememberEntity;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.helper.TokenHelper;
import com.fennonor.app.wcf.listener.GetOneRecordListener;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.cardtoon.activity.R;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.lang.reflect.Type;

import org.json.JSONObject;

public class AccountService extends BaseService
{
	/**
	 * Log tag used only by the mobile-update path; the other log calls pass their own literal
	 * tags.
	 */
	private static final String TAG = "AccountService";
	
	/**
	 * Hands the context to BaseService; the handlers below read string resources and preferences
	 * through it.
	 */
	public AccountService(Context aContext)
	{
		super(aContext);
	}

	/**
	 * Posts user name and password to the login endpoint. On result "0" the returned "user" object
	 * becomes the stored account, and its access token replaces the saved one before the listener
	 * gets the localized success message.
	 */
	public void Login(String userName, String pwd, final PostRecordResponseListener listener)
	{
		// RequestParams sends these as form fields in the POST body, not in the URL.
		RequestParams params = new RequestParams();
		params.put("userName", userName);
		params.put("pwd", pwd);

		String getParamString = "";

		try
		{
			// Any exception from fetching the token is swallowed, so the request still goes out
			// without the suffix on its URL.
			getParamString = TokenHelper.FetchToken(context);
		}
		catch (Exception e)
		{
		}

		// The suffix is concatenated directly onto the path, so whatever FetchToken returns must
		// already carry its own separator for the URL to be well formed.
		String requestUrl = "https://api.cardservice.example/v1/user/login" + getParamString;
		client.post(requestUrl, params, new JsonHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, JSONObject response)
			{
				// The base handler runs first; everything after it works only on the parsed JSON
				// body.
				super.onSuccess(statusCode, response);
				try
				{
					// JSONObject.get throws when a key is missing, which lands in the catch below
					// and reports json_analysis_wrong. toString makes a numeric and a string zero
					// compare the same: {"result":0} and {"result":"0"} both give "0".
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					// For "0", equalsIgnoreCase acts like equals. Any other result value takes the
					// failure branch and passes the server's reason to the listener.
					if (result.equalsIgnoreCase("0"))
					{
						// getJSONObject throws if "user" is missing or is not an object, and that
						// is also reported as json_analysis_wrong.
						JSONObject adminJson = response.getJSONObject("user");

						// The anonymous TypeToken subclass captures Account as a reflective Type
						// for gson.
						Type accountType = new TypeToken<Account>()
						{
						}.getType();
						Account account = gson.fromJson(adminJson.toString(), accountType);
						if (account != null)
						{
							// Account and token are saved before the interrupt check, so they are
							// stored even when the caller has interrupted and never hears the
							// result.
							SharePreferenceHelper.saveAccount(context, account);
							SharePreferenceHelper.updateToken(account.getAccess_token(), context);
							// Shared dispatch rule used in every branch: report only when not
							// interrupted and a listener exists. Otherwise reset isInterrupt so
							// the next request's callback is delivered normally.
							if (!isInterrupt && listener != null)
							{
								Log.i("ender", account.getLoginname().toString());
								listener.onFinish(context.getResources().getString(R.string.account_login_success));
							}
							else
							{
								isInterrupt = false;
							}
						}
						else
						{
							// A "user" object that gson turns into null is treated like a server
							// refusal, and the server's reason is passed on.
							if (!isInterrupt && listener != null)
								listener.onFailed(reason);
							else
								isInterrupt = false;
						}
					}
					else
					{
						if (!isInterrupt && listener != null)
							listener.onFailed(reason);
						else
							isInterrupt = false;
					}
				}
				catch (Exception e)
				{
					// Any exception from parsing, deserializing or saving ends up here, not only
					// malformed JSON.
					if (!isInterrupt && listener != null)
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					else
						isInterrupt = false;
				}
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				// Runs when the HTTP handler reports a failed request. The caller gets a generic
				// network message, not the error or the body.
				if (!isInterrupt && listener != null)
					listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
				else
					isInterrupt = false;
			}

		});// end of client.post
	}

	/**
	 * Logs in with only an invitation code, posted as "Code" to the loginv3 endpoint. Handling
	 * matches Login apart from the remember-me step below.
	 */
	public void invitationCodeLogin(String invitationCode, final PostRecordResponseListener listener)
	{
		RequestParams params = new RequestParams();
		params.put("Code", invitationCode);

		String getParamString = "";

		try
		{
			getParamString = TokenHelper.FetchToken(context);
		}
		catch (Exception e)
		{
		}

		String requestUrl = "https://api.cardservice.example/v1/user/loginv3" + getParamString;
		client.post(requestUrl, params, new JsonHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, JSONObject response)
			{
				super.onSuccess(statusCode, response);
				try
				{
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0"))
					{
						JSONObject adminJson = response.getJSONObject("user");

						Type accountType = new TypeToken<Account>()
						{
						}.getType();
						Account account = gson.fromJson(adminJson.toString(), accountType);
						if (account != null)
						{
							SharePreferenceHelper.saveAccount(context, account);
							SharePreferenceHelper.updateToken(account.getAccess_token(), context);

							// A RememberEntity is written only when the remember-me preference is
							// on, and both of its fields are set from the returned login name.
							if (SharePreferenceHelper.getRememberMe(context))
							{
								RememberEntity entity = new RememberEntity();
								entity.setAdmin(account.getLoginname());
								entity.setPsw(account.getLoginname());

								SharePreferenceHelper.saveRememberEntiy(context, entity);
							}

							if (!isInterrupt && listener != null)
							{
								Log.i("ender", account.getLoginname().toString());
								listener.onFinish(context.getResources().getString(R.string.account_login_success));
							}
							else
							{
								isInterrupt = false;
							}
						}
						else
						{
							if (!isInterrupt && listener != null)
								listener.onFailed(reason);
							else
								isInterrupt = false;
						}
					}
					else
					{
						if (!isInterrupt && listener != null)
							listener.onFailed(reason);
						else
							isInterrupt = false;
					}
				}
				catch (Exception e)
				{
					if (!isInterrupt && listener != null)
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					else
						isInterrupt = false;
				}
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				if (!isInterrupt && listener != null)
					listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
				else
					isInterrupt = false;
			}

		});// end of client.post
	}

	/**
	 * Posts the old and new password to changepasswd. On success the refreshed account is read
	 * from a "userinfo" object, not "user" as in the login paths.
	 */
	public void changePsw(String OldPsw, String NewPsw, final PostRecordResponseListener listener)
	{
		RequestParams params = new RequestParams();
		params.put("OldPsw", OldPsw);
		params.put("NewPsw", NewPsw);

		String getParamString = "";

		try
		{
			getParamString = TokenHelper.FetchToken(context);
		}
		catch (Exception e)
		{
		}

		String requestUrl = "https://api.cardservice.example/v1/user/changepasswd" + getParamString;
		client.post(requestUrl, params, new JsonHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, JSONObject response)
			{
				super.onSuccess(statusCode, response);
				try
				{
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0"))
					{
						// A reply with result "0" but no "userinfo" object throws here and is
						// reported as json_analysis_wrong.
						JSONObject accountJson = response.getJSONObject("userinfo");

						Type accountType = new TypeToken<Account>()
						{
						}.getType();
						Account account = gson.fromJson(accountJson.toString(), accountType);
						if (account != null)
						{
							SharePreferenceHelper.saveAccount(context, account);
							// The token from the reply replaces the saved one before the listener
							// is told of success.
							SharePreferenceHelper.updateToken(account.getAccess_token(), context);
							if (!isInterrupt && listener != null)
								listener.onFinish(context.getResources().getString(R.string.reset_psw_reset_success));
							else
								isInterrupt = false;
						}
						else
						{
							if (!isInterrupt && listener != null)
								listener.onFailed(reason);
							else
								isInterrupt = false;
						}

					}
					else
					{
						if (!isInterrupt && listener != null)
							listener.onFailed(reason);
						else
							isInterrupt = false;
					}
				}
				catch (Exception e)
				{
					if (!isInterrupt && listener != null)
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					else
						isInterrupt = false;
				}
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				if (!isInterrupt && listener != null)
					listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
				else
					isInterrupt = false;
			}

		});// end of client.post

	}

	/**
	 * Registers with user name, password, mobile number and SMS code. A successful reply also
	 * signs the new user in by storing the returned account and token.
	 */
	public void Reg(String userName, String Psw, String Mobile, String Smscheckcode, final PostRecordResponseListener listener)
	{
		RequestParams params = new RequestParams();
		params.put("userName", userName);
		params.put("Psw", Psw);
		params.put("Mobile", Mobile);
		params.put("Smscheckcode", Smscheckcode);

		String getParamString = "";

		try
		{
			getParamString = TokenHelper.FetchToken(context);
		}
		catch (Exception e)
		{
		}

		String requestUrl = "https://api.cardservice.example/v1/user/register" + getParamString;
		client.post(requestUrl, params, new JsonHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, JSONObject response)
			{
				super.onSuccess(statusCode, response);
				try
				{
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0"))
					{
						JSONObject adminJson = response.getJSONObject("user");

						Type accountType = new TypeToken<Account>()
						{
						}.getType();
						Account account = gson.fromJson(adminJson.toString(), accountType);
						if (account != null)
						{
							SharePreferenceHelper.saveAccount(context, account);
							SharePreferenceHelper.updateToken(account.getAccess_token(), context);
							// The success text here is a literal string in the code, not a string
							// resource, unlike the other messages in this class.
							if (!isInterrupt && listener != null)
								listener.onFinish("注册成功");
							else
								isInterrupt = false;
						}
						else
						{
							if (!isInterrupt && listener != null)
								listener.onFailed(reason);
							else
								isInterrupt = false;
						}

					}
					else
					{
						if (!isInterrupt && listener != null)
							listener.onFailed(reason);
						else
							isInterrupt = false;
					}
				}
				catch (Exception e)
				{
					if (!isInterrupt && listener != null)
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					else
						isInterrupt = false;
				}
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				if (!isInterrupt && listener != null)
					listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
				else
					isInterrupt = false;
			}

		});// end of client.post
	}
	
	/**
	 * Same flow as Reg, but without an SMS code and against the register2 endpoint.
	 */
	public void Reg2(String userName, String Psw, String Mobile, final PostRecordResponseListener listener)
	{
		RequestParams params = new RequestParams();
		params.put("userName", userName);
		params.put("Psw", Psw);
		params.put("Mobile", Mobile);

		String getParamString = "";

		try
		{
			getParamString = TokenHelper.FetchToken(context);
		}
		catch (Exception e)
		{
		}

		String requestUrl = "https://api.cardservice.example/v1/user/register2" + getParamString;
		client.post(requestUrl, params, new JsonHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, JSONObject response)
			{
				super.onSuccess(statusCode, response);
				try
				{
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0"))
					{
						JSONObject adminJson = response.getJSONObject("user");

						Type accountType = new TypeToken<Account>()
						{
						}.getType();
						Account account = gson.fromJson(adminJson.toString(), accountType);
						if (account != null)
						{
							SharePreferenceHelper.saveAccount(context, account);
							SharePreferenceHelper.updateToken(account.getAccess_token(), context);
							if (!isInterrupt && listener != null)
								listener.onFinish("注册成功");
							else
								isInterrupt = false;
						}
						else
						{
							if (!isInterrupt && listener != null)
								listener.onFailed(reason);
							else
								isInterrupt = false;
						}

					}
					else
					{
						if (!isInterrupt && listener != null)
							listener.onFailed(reason);
						else
							isInterrupt = false;
					}
				}
				catch (Exception e)
				{
					if (!isInterrupt && listener != null)
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					else
						isInterrupt = false;
				}
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				if (!isInterrupt && listener != null)
					listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
				else
					isInterrupt = false;
			}

		});// end of client.post
	}

	//检验重设密码验证码V3
	public void getResetPasswordV3(String CheckCode, String Mobile, String NewPassword, final PostRecordResponseListener listener)
	{
		// Sends the SMS check code, mobile number and new password to appresetpasswordv3. On
		// success the returned account and token are stored, and the remembered credentials are
		// overwritten with its login name and the new password.
		RequestParams params = new RequestParams();
		params.put("CheckCode", CheckCode);
		params.put("Mobile", Mobile);
		params.put("NewPassword", NewPassword);

		String getParamString = "";

		try
		{
			getParamString = TokenHelper.FetchToken(context);
		}
		catch (Exception e)
		{
		}

		String requestUrl = "https://api.cardservice.example/v1/user/appresetpasswordv3" + getParamString;
		client.post(requestUrl, params, new JsonHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, JSONObject response)
			{
				super.onSuccess(statusCode, response);
				try
				{
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0"))
					{
						JSONObject adminJson = response.getJSONObject("user");

						Type accountType = new TypeToken<Account>()
						{
						}.getType();
						Account account = gson.fromJson(adminJson.toString(), accountType);
						if (account != null)
						{
							Log.e("AccountService", "~~~~~~~~~~~~token updated");
							SharePreferenceHelper.saveAccount(context, account);
							SharePreferenceHelper.updateToken(account.getAccess_token(), context);
							
							// A new RememberEntity is written whatever the remember-me preference
							// says; invitationCodeLogin, by contrast, checks getRememberMe first.
							RememberEntity entity = new RememberEntity();
							entity.setAdmin(account.getLoginname());
							entity.setPsw(NewPassword);
									
							SharePreferenceHelper.saveRememberEntiy(context, entity);
							
							if (!isInterrupt && listener != null)
								listener.onFinish(context.getResources().getString(R.string.reset_psw_reset_success));
							else
								isInterrupt = false;
						}
					}
					else
					{
						if (!isInterrupt && listener != null)
							listener.onFailed(reason);
						else
							isInterrupt = false;
					}
				}
				catch (Exception e)
				{
					if (!isInterrupt && listener != null)
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					else
						isInterrupt = false;
				}
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				if (!isInterrupt && listener != null)
					listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
				else
					isInterrupt = false;
			}

		});// end of client.post
	}

	//重设密码V4
	public void getResetpasswordv4(String Mobile, String NewPassword, final PostRecordResponseListener listener)
	{
		// Sends only the mobile number and new password to resetpasswordv4, with no check code in
		// the request. The success path then stores account, token and remembered credentials just
		// as getResetPasswordV3 does.
		RequestParams params = new RequestParams();
		params.put("Mobile", Mobile);
		params.put("NewPassword", NewPassword);

		String getParamString = "";
		try
		{
			getParamString = TokenHelper.FetchToken(context);
		}
		catch (Exception e)
		{
		}
		String requestUrl = "https://api.cardservice.example/v1/user/resetpasswordv4" + getParamString;
		client.post(requestUrl, params, new JsonHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, JSONObject response)
			{
				super.onSuccess(statusCode, response);
				try
				{
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0"))
					{
						JSONObject adminJson = response.getJSONObject("user");

						Type accountType = new TypeToken<Account>()
						{
						}.getType();
						Account account = gson.fromJson(adminJson.toString(), accountType);
						if (account != null)
						{
							Log.e("AccountService", "~~~~~~~~~~~~token updated");
							SharePreferenceHelper.saveAccount(context, account);
							SharePreferenceHelper.updateToken(account.getAccess_token(), context);
							RememberEntity entity = new RememberEntity();
							entity.setAdmin(account.getLoginname());
							entity.setPsw(NewPassword);
							SharePreferenceHelper.saveRememberEntiy(context, entity);

							if (!isInterrupt && listener != null)
								listener.onFinish(context.getResources().getString(R.string.reset_psw_reset_success));
							else
								isInterrupt = false;
						}
					}
					else
					{
						if (!isInterrupt && listener != null)
							listener.onFailed(reason);
						else
							isInterrupt = false;
					}
				}
				catch (Exception e)
				{
					if (!isInterrupt && listener != null)
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					else
						isInterrupt = false;
				}
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				if (!isInterrupt && listener != null)
					listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
				else
					isInterrupt = false;
			}

		});// end of client.post
	}
					
	//检查忘记密码验证码V3
	public void getForgetPasswordV3(String CheckCode, String Mobile, String NewPassword, final PostRecordResponseListener listener)
	{
		// Posts code, mobile and new password to resetpasswordv3 but, unlike getResetPasswordV3,
		// reads no user from the reply and stores nothing. Only the result field decides the
		// outcome, and success is reported with reset_psw_reset_success2.
		RequestParams params = new RequestParams();
		params.put("CheckCode", CheckCode);
		params.put("Mobile", Mobile);
		params.put("NewPassword", NewPassword);

		String getParamString = "";
		try
		{
			getParamString = TokenHelper.FetchToken(context);
		}
		catch (Exception e)
		{
		}

		String requestUrl = "https://api.cardservice.example/v1/user/resetpasswordv3" + getParamString;
		client.post(requestUrl, params, new JsonHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, JSONObject response)
			{
				super.onSuccess(statusCode, response);
				try
				{
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0"))
					{
						if (!isInterrupt && listener != null)
							listener.onFinish(context.getResources().getString(R.string.reset_psw_reset_success2));
						else
							isInterrupt = false;
					}
					else
					{
						if (!isInterrupt && listener != null)
							listener.onFailed(reason);
						else
							isInterrupt = false;
					}
				}
				catch (Exception e)
				{
					if (!isInterrupt && listener != null)
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					else
						isInterrupt = false;
				}
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				if (!isInterrupt && listener != null)
					listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
				else
					isInterrupt = false;
			}

		});// end of client.post
	}

	// 注册3
	public void Reg3(String Psw, String Mobile, String smscode, final PostRecordResponseListener listener)
	{
		// Third registration variant. The SMS code goes out under the key "CheckCode" and no user
		// name is sent. Success stores the returned account and token like the other variants.
		RequestParams params = new RequestParams();
		params.put("Psw", Psw);
		params.put("CheckCode", smscode);
		params.put("Mobile", Mobile);

		String getParamString = "";

		try
		{
			getParamString = TokenHelper.FetchToken(context);
		}
		catch (Exception e)
		{
		}

		String requestUrl = "https://api.cardservice.example/v1/user/registerv3" + getParamString;
		client.post(requestUrl, params, new JsonHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, JSONObject response)
			{
				super.onSuccess(statusCode, response);
				try
				{
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0"))
					{
						JSONObject adminJson = response.getJSONObject("user");

						Type accountType = new TypeToken<Account>()
						{
						}.getType();
						Account account = gson.fromJson(adminJson.toString(), accountType);
						if (account != null)
						{
							SharePreferenceHelper.saveAccount(context, account);
							SharePreferenceHelper.updateToken(account.getAccess_token(), context);
							if (!isInterrupt && listener != null)
								listener.onFinish("注册成功");
							else
								isInterrupt = false;
						}
						else
						{
							if (!isInterrupt && listener != null)
								listener.onFailed(reason);
							else
								isInterrupt = false;
						}

					}
					else
					{
						if (!isInterrupt && listener != null)
							listener.onFailed(reason);
						else
							isInterrupt = false;
					}
				}
				catch (Exception e)
				{
					if (!isInterrupt && listener != null)
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					else
						isInterrupt = false;
				}
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				if (!isInterrupt && listener != null)
					listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
				else
					isInterrupt = false;
			}

		});// end of client.post
	}

	/**
	 * Serializes the whole AccountUpdateRequest with gson and sends the JSON text as one
	 * "userinfo" form field, not as separate parameters.
	 */
	public void update(final AccountUpdateRequest account, final PostRecordResponseListener listener)
	{
		String accountJson = gson.toJson(account);
		Log.i("userinfo", gson.toJson(accountJson));
		RequestParams params = new RequestParams();
		params.put("userinfo", accountJson);

		String getParamString = "";

		try
		{
			getParamString = TokenHelper.FetchToken(context);
		}
		catch (Exception e)
		{
		}

		String requestUrl = "https://api.cardservice.example/v1/user/update" + getParamString;
		client.post(requestUrl, params, new JsonHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, JSONObject response)
			{
				super.onSuccess(statusCode, response);
				try
				{
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0"))
					{
						if (!isInterrupt && listener != null)
						{
							// The stored account is patched only inside this branch. When
							// interrupted or called without a listener, the server receives the
							// update but the stored account keeps its previous fields.
							Account admin = SharePreferenceHelper.GetAccount(context);
							// With no stored account, the six-field patch is skipped but success
							// is still reported to the listener.
							if (admin != null && account != null)
							{
								admin.setRealname(account.getRealname());
								admin.setEmail(account.getEmail());
								admin.setIdentityid(account.getIdentityid());
								admin.setAddress(account.getAddress());
								admin.setGender(account.getGender());
								admin.setBirthday(account.getBirthday());
								// Only realname, email, identityid, address, gender and birthday
								// are copied; other stored fields, such as the token, stay as they
								// were.
								SharePreferenceHelper.saveAccount(context, admin);
							}
							listener.onFinish(context.getResources().getString(R.string.setting_info_update_success));
						}
						else
							isInterrupt = false;
					}
					else
					{
						if (!isInterrupt && listener != null)
							listener.onFailed(reason);
						else
							isInterrupt = false;
					}
				}
				catch (Exception e)
				{
					if (!isInterrupt && listener != null)
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					else
						isInterrupt = false;
				}
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				// String.valueOf prints "null" when no body arrived, rather than passing a null
				// message to the log.
				Log.i("failed", String.valueOf(content));
				if (!isInterrupt && listener != null)
					listener.onFailed(context.getResources().getString(R.string.network_connections_wrong));
				else
					isInterrupt = false;
			}

		});// end of client.post
	}

	/**
	 * Uploads the image at savePath as the multipart field "usericon". The listener receives the
	 * new icon URL read from the reply's "iconurl" field, not a status message.
	 */
	public void updateAccountIcon(String savePath, final GetOneRecordListener<String> listener)
	{
		RequestParams params = new RequestParams();

		try
		{
			// RequestParams.put with a File throws FileNotFoundException for a missing file. It is
			// only logged, so the request is still sent without an image.
			params.put("usericon", new File(savePath));
		}
		catch (Exception e)
		{
			Log.i("updateCardImage", "上传图片为空");
		}

		String getParamString = "";

		try
		{
			getParamString = TokenHelper.FetchToken(context);
		}
		catch (Exception e)
		{

		}

		String requestUrl = "https://api.cardservice.example/v1/user/updateavatar" + getParamString;
		client.post(requestUrl, params, new JsonHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, JSONObject response)
			{
				super.onSuccess(statusCode, response);

				// The full reply is logged before parsing, so it appears in the log even when
				// parsing later fails.
				Log.i("update icon succ ", response.toString());
				try
				{
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0"))
					{
						if (!isInterrupt && listener != null)
						{
							// Read inside the try, so a success reply without "iconurl" is
							// reported as json_analysis_wrong.
							String iconurl = response.get("iconurl").toString();
							listener.onFinish(iconurl);
						}
						else
							isInterrupt = false;
					}
					else
					{
						if (!isInterrupt && listener != null)
							listener.onFailed(reason);
						else
							isInterrupt = false;
					}
				}
				catch (Exception e)
				{
					if (!isInterrupt && listener != null)
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					else
						isInterrupt = false;
				}
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				// Unlike most methods here, a failed request passes the raw response body to the
				// listener, not a localized message.
				if (!isInterrupt && listener != null)
					listener.onFailed(content);
				else
					isInterrupt = false;
			}

		});// end of client.post
	}

	// 忘记密码 -- 1st step
	public void forgetPsw(String account, String email, final PostRecordResponseListener listener)
	{
		// First step of email-based recovery: posts account and email to findpasswd. resetPsw is
		// the second step, which sends the check code received.
		RequestParams params = new RequestParams();
		params.put("account", account);
		params.put("email", email);

		String getParamString = "";
		try
		{
			getParamString = TokenHelper.FetchToken(context);
		}
		catch (Exception e)
		{
		}
		String requestUrl = "https://api.cardservice.example/v1/user/findpasswd" + getParamString;
		client.post(requestUrl, params, new JsonHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, JSONObject response)
			{
				super.onSuccess(statusCode, response);
				try
				{
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0"))
					{
						// Success needs both result "0" and an "s" field equal to "ok" in any
						// letter case. A missing "s" throws and reports json_analysis_wrong; any
						// other value passes on the server's reason.
						if (response.get("s").toString().equalsIgnoreCase("ok"))
						{
							if (!isInterrupt && listener != null)
							{
								Log.i("change psw", "发送验证码成功，请查收email");
								listener.onFinish(context.getResources().getString(R.string.forget_psw_send_to_email_success));
							}
							else
							{
								isInterrupt = false;
							}
						}
						else
						{
							if (!isInterrupt && listener != null)
								listener.onFailed(reason);
							else
								isInterrupt = false;
						}
					}
					else
					{
						if (!isInterrupt && listener != null)
							listener.onFailed(reason);
						else
							isInterrupt = false;
					}
				}
				catch (Exception e)
				{
					if (!isInterrupt && listener != null)
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					else
						isInterrupt = false;
				}
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				// Network failures hand over the raw response body, as in updateAccountIcon.
				if (!isInterrupt && listener != null)
					listener.onFailed(content);
				else
					isInterrupt = false;
			}

		});// end of client.post
	}

	// 忘记密码 -- 2nd step
	public void resetPsw(String checkcode, String account, String newpassword, final PostRecordResponseListener listener)
	{
		// Second recovery step: sends check code, account and new password to resetpassword.
		// Nothing is stored locally; the listener only learns the outcome.
		RequestParams params = new RequestParams();
		params.put("checkcode", checkcode);
		params.put("account", account);
		params.put("newpassword", newpassword);

		String getParamString = "";
		try
		{
			getParamString = TokenHelper.FetchToken(context);
		}
		catch (Exception e)
		{
		}
		String requestUrl = "https://api.cardservice.example/v1/user/resetpassword" + getParamString;
		client.post(requestUrl, params, new JsonHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, JSONObject response)
			{
				super.onSuccess(statusCode, response);
				try
				{
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0"))
					{
						if (!isInterrupt && listener != null)
						{
							Log.i("change psw", "修改密码成功");
							listener.onFinish(context.getResources().getString(R.string.reset_psw_reset_success));
						}
						else
						{
							isInterrupt = false;
						}
					}
					else
					{
						if (!isInterrupt && listener != null)
							listener.onFailed(reason);
						else
							isInterrupt = false;
					}
				}
				catch (Exception e)
				{
					if (!isInterrupt && listener != null)
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					else
						isInterrupt = false;
				}
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				if (!isInterrupt && listener != null)
					listener.onFailed(content);
				else
					isInterrupt = false;
			}

		});// end of client.post
	}
					
	// 获取验证码
	public void getSMSCode(String mobile, final PostRecordResponseListener listener)
	{
		// Requests an SMS code for a mobile number from getsmscheckcode. Every failure is reported
		// with a fixed resource message, never with the server's reason.
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);

		String getParamString = "";
		try
		{
			getParamString = TokenHelper.FetchToken(context);
		}
		catch (Exception e)
		{
		}
		String requestUrl = "https://api.cardservice.example/v1/user/getsmscheckcode" + getParamString;
		client.post(requestUrl, params, new JsonHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, JSONObject response)
			{
				super.onSuccess(statusCode, response);
				try
				{
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0"))
					{
						if (!isInterrupt && listener != null)
						{
							Log.i("sms", "发送验证码成功");
							listener.onFinish(context.getResources().getString(R.string.account_reg_send_code_success));
						}
						else
						{
							isInterrupt = false;
						}
					}
					else
					{
						if (!isInterrupt && listener != null)
						{
							// Result "4002" selects account_reg_mobile_registered. Every other
							// nonzero result becomes account_reg_send_code_fail, so a result of
							// "1" gives the generic failure.
							if (result.equalsIgnoreCase("4002"))
							{
								listener.onFailed(context.getResources().getString(R.string.account_reg_mobile_registered));
							}
							else
							{
								listener.onFailed(context.getResources().getString(R.string.account_reg_send_code_fail));
							}
						}
						else
						{
							isInterrupt = false;
						}
					}
				}
				catch (Exception e)
				{
					// Parse errors here report account_reg_send_code_fail, not json_analysis_wrong
					// as in most other methods.
					if (!isInterrupt && listener != null)
						listener.onFailed(context.getResources().getString(R.string.account_reg_send_code_fail));
					else
						isInterrupt = false;
				}
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				if (!isInterrupt && listener != null)
					listener.onFailed(context.getResources().getString(R.string.account_reg_send_code_fail));
				else
					isInterrupt = false;
			}

		});// end of client.post
	}

	// 获取验证码V3
	public void getSMSCodeV3(String mobile, final PostRecordResponseListener listener)
	{
		// Same handling as getSMSCode, including the "4002" mapping, but the number is sent as
		// "Mobile" to the findpasswdv3 endpoint.
		RequestParams params = new RequestParams();
		params.put("Mobile", mobile);

		String getParamString = "";
		try
		{
			getParamString = TokenHelper.FetchToken(context);
		}
		catch (Exception e)
		{
		}
		String requestUrl = "https://api.cardservice.example/v1/user/findpasswdv3" + getParamString;
		client.post(requestUrl, params, new JsonHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, JSONObject response)
			{
				super.onSuccess(statusCode, response);
				try
				{
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0"))
					{
						if (!isInterrupt && listener != null)
						{
							Log.i("sms", "发送验证码成功");
							listener.onFinish(context.getResources().getString(R.string.account_reg_send_code_success));
						}
						else
						{
							isInterrupt = false;
						}
					}
					else
					{
						if (!isInterrupt && listener != null)
						{
							if (result.equalsIgnoreCase("4002"))
							{
								listener.onFailed(context.getResources().getString(R.string.account_reg_mobile_registered));
							}
							else
							{
								listener.onFailed(context.getResources().getString(R.string.account_reg_send_code_fail));
							}
						}
						else
						{
							isInterrupt = false;
						}
					}
				}
				catch (Exception e)
				{
					if (!isInterrupt && listener != null)
						listener.onFailed(context.getResources().getString(R.string.account_reg_send_code_fail));
					else
						isInterrupt = false;
				}
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				if (!isInterrupt && listener != null)
					listener.onFailed(context.getResources().getString(R.string.account_reg_send_code_fail));
				else
					isInterrupt = false;
			}

		});// end of client.post
	}

	// 修改电话号码
	public void updateMobile(String NewMobile, String Smscheckcode, final PostRecordResponseListener listener)
	{
		// Changes the account's mobile number with an SMS code. The returned account replaces the
		// stored one, and its login name also replaces the remembered login name.
		RequestParams params = new RequestParams();
		params.put("NewMobile", NewMobile);
		params.put("Smscheckcode", Smscheckcode);

		String getParamString = "";
		try
		{
			getParamString = TokenHelper.FetchToken(context);
		}
		catch (Exception e)
		{
		}
		String requestUrl = "https://api.cardservice.example/v1/user/updatemobile" + getParamString;
		client.post(requestUrl, params, new JsonHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, JSONObject response)
			{
				super.onSuccess(statusCode, response);
				try
				{
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0"))
					{
						// Missing or non-object "user" throws here and is reported as
						// json_analysis_wrong, so the stored account is left unchanged.
						JSONObject adminJson = response.getJSONObject("user");

						Type accountType = new TypeToken<Account>()
						{
						}.getType();
						Account account = gson.fromJson(adminJson.toString(), accountType);
						if (account != null)
						{
							SharePreferenceHelper.saveAccount(context, account);
							SharePreferenceHelper.updateToken(account.getAccess_token(), context);
							
							// 更新SharePreference 里面的手机号作为账号
							RememberEntity entity = SharePreferenceHelper.GetRememberEntity(context);
							// Only the remembered admin field changes; the remembered password
							// stays as it was.
							entity.setAdmin(account.getLoginname());
							SharePreferenceHelper.saveRememberEntiy(context, entity);
							// Logs the login name now remembered, which after the step above is
							// the one from the reply.
							Log.i(TAG,"Loginname = "+entity.getAdmin());
							
							if (!isInterrupt && listener != null)
							{
								listener.onFinish(context.getResources().getString(R.string.account_change_mobile_success));
							}
							else
							{
								isInterrupt = false;
							}
						}
						else
						{
							if (!isInterrupt && listener != null)
								listener.onFailed(reason);
							else
								isInterrupt = false;
						}
					}
					else
					{
						if (!isInterrupt && listener != null)
							listener.onFailed(reason);
						else
							isInterrupt = false;
					}
				}
				catch (Exception e)
				{
					if (!isInterrupt && listener != null)
						listener.onFailed(context.getResources().getString(R.string.json_analysis_wrong));
					else
						isInterrupt = false;
				}
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				// Network failures pass the raw response body to the listener, as in the recovery
				// methods.
				if (!isInterrupt && listener != null)
					listener.onFailed(content);
				else
					isInterrupt = false;
			}

		});// end of client.post
	}

	//核对验证码
	public void getCheckSMSCheckCode(String mobile, String checkcode, final PostRecordResponseListener listener)
	{
		// Checks an SMS code for a mobile number without storing anything. Results "4002" and
		// "4003" map to account_reg_mobile_registered and account_reg_code_error; any other
		// nonzero result passes the server's reason through.
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("checkcode", checkcode);

		String getParamString = "";
		try
		{
			getParamString = TokenHelper.FetchToken(context);
		}
		catch (Exception e)
		{
		}
		String requestUrl = "https://api.cardservice.example/v1/user/checksmscheckcode" + getParamString;
		client.post(requestUrl, params, new JsonHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, JSONObject response)
			{
				super.onSuccess(statusCode, response);
				try
				{
					String result = response.get("result").toString();
					String reason = response.get("reason").toString();

					if (result.equalsIgnoreCase("0"))
					{
						if (!isInterrupt && listener != null)
						{
							Log.i("sms", "验证成功");
							listener.onFinish(context.getResources().getString(R.string.account_reg_send_checkcode_success));
						}
						else
						{
							isInterrupt = false;
						}
					}
					else
					{
						if (!isInterrupt && listener != null)
						{
							if (result.equalsIgnoreCase("4002"))
							{
								listener.onFailed(context.getResources().getString(R.string.account_reg_mobile_registered));
							}
							else if (result.equalsIgnoreCase("4003"))
							{
								listener.onFailed(context.getResources().getString(R.string.account_reg_code_error));
							}
							else
							{
								listener.onFailed(reason);
							}

						}
						else
						{
							isInterrupt = false;
						}
					}
				}
				catch (Exception e)
				{
					// Parse errors and network failures both show up as account_reg_send_code_fail
					// in this method.
					if (!isInterrupt && listener != null)
						listener.onFailed(context.getResources().getString(R.string.account_reg_send_code_fail));
					else
						isInterrupt = false;
				}
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				if (!isInterrupt && listener != null)
					listener.onFailed(context.getResources().getString(R.string.account_reg_send_code_fail));
				else
					isInterrupt = false;
			}

		});
	}
}
