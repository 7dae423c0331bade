package com.fennonor.app.wcf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.fennonor.app.entity.Account;
import com.fennonor.app.entity.AccountUpdateRequest;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.cardtoon.activity.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * "Logged in" is the account JSON kept in prefs: the profile screen's update is sent as the
 * userinfo JSON and merged into the stored account, and a forced logout clears it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {

	private final List<String> finished = new ArrayList<String>();
	private final PostRecordResponseListener listener = new PostRecordResponseListener() {
		@Override
		public void onFinish(String succString) {
			finished.add(succString);
		}

		@Override
		public void onFailed(String failString) {
			finished.add("failed:" + failString);
		}
	};

	private Callable<Boolean> answers(final int count) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return finished.size() >= count;
			}
		};
	}

	@Test
	public void updateMergesIntoTheStoredAccountAndLogoutClearsIt() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		AccountService service = new AccountService(ctx);
		RecordingClient client = new RecordingClient();
		service.client = client;
		service.Login("13800000000", "secret", listener);
		client.answer(0, "{\"result\":\"0\",\"reason\":\"\",\"user\":{\"cid\":\"7\",\"loginname\":\"13800000000\","
				+ "\"access_token\":\"tok\",\"realname\":\"张三\",\"email\":\"z@s.example\",\"gender\":\"1\","
				+ "\"paypsw\":\"e10adc3949ba59abbe56e057f20f883e\",\"ispaypswopen\":\"1\"}}", answers(1));
		assertEquals("张三", SharePreferenceHelper.GetAccount(ctx).getRealname());

		AccountUpdateRequest request = new AccountUpdateRequest();
		request.setRealname("李四");
		request.setGender("2");
		request.setBirthday("1990-01-02");
		service.update(request, listener);
		// Gson names the fields as the server reads them and leaves out those not set
		JSONObject userinfo = new JSONObject(client.params.get(1).toString().substring("userinfo=".length()));
		assertEquals(3, userinfo.length());
		assertEquals("李四", userinfo.getString("realname"));
		assertEquals("2", userinfo.getString("gender"));
		assertEquals("1990-01-02", userinfo.getString("birthday"));
		client.answer(1, "{\"result\":0,\"reason\":\"\"}", answers(2));
		assertEquals(ctx.getString(R.string.setting_info_update_success), finished.get(1));

		Account account = SharePreferenceHelper.GetAccount(ctx);
		assertEquals("李四", account.getRealname());
		assertEquals("2", account.getGender());
		assertEquals("1990-01-02", account.getBirthday());
		assertNull(account.getEmail());
		assertEquals("7", account.getCid());
		// the lock screen still finds the pay password
		assertEquals("e10adc3949ba59abbe56e057f20f883e", account.getPaypsw());
		assertEquals("1", account.getIspaypswopen());

		// Forced logout (push c6) clears account and token
		SharePreferenceHelper.saveAccount(ctx, null);
		SharePreferenceHelper.updateToken(null, ctx);
		assertFalse(SharePreferenceHelper.IsLogin(ctx));
		assertEquals("", SharePreferenceHelper.getToken(ctx));
	}
}
