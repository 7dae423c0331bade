package com.fennonor.app.wcf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fennonor.app.entity.Account;
import com.fennonor.app.helper.SharePreferenceHelper;
import com.fennonor.app.wcf.listener.PostRecordResponseListener;
import com.fennonor.cardtoon.activity.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/** The register and login screens' calls through AccountService, end to end against the backend replacement (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceBackendTest {

	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** What one call handed its listener. */
	private static class Answer implements PostRecordResponseListener {
		String finished;
		String failed;

		@Override
		public void onFinish(String s) {
			finished = s;
		}

		@Override
		public void onFailed(String s) {
			failed = s;
		}

		Answer await() throws InterruptedException {
			for (int i = 0; i < 400 && finished == null && failed == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(25);
			}
			assertTrue("no answer from the backend", finished != null || failed != null);
			return this;
		}
	}

	@Test
	public void registersWithTheSmsCodeTheServerSent() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		AccountService service = new AccountService(ctx);
		String mobile = "13912340001";

		Answer sms = new Answer();
		service.getSMSCode(mobile, sms);
		assertEquals(ctx.getString(R.string.account_reg_send_code_success), sms.await().finished);
		String code = server.lastSmsCode(mobile);
		assertNotNull(code);

		Answer wrongCode = new Answer();
		service.Reg3("secret1", mobile, code.equals("000000") ? "111111" : "000000", wrongCode);
		assertEquals("验证码错误", wrongCode.await().failed);

		Answer reg = new Answer();
		service.Reg3("secret1", mobile, code, reg);
		assertEquals("注册成功", reg.await().finished);
		assertEquals(mobile, SharePreferenceHelper.GetAccount(ctx).getLoginname());
		assertFalse(SharePreferenceHelper.getToken(ctx).isEmpty());

		Answer again = new Answer();
		service.getSMSCode(mobile, again);
		assertEquals(ctx.getString(R.string.account_reg_mobile_registered), again.await().failed);
	}

	/** The seeded demo member 13800000001 / demo1234. */
	@Test
	public void logsInAndAWrongPasswordShowsTheServersReason() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		AccountService service = new AccountService(ctx);

		Answer wrong = new Answer();
		service.Login("13800000001", "not-the-password", wrong);
		assertEquals("用户名或密码错误", wrong.await().failed);
		assertFalse(SharePreferenceHelper.IsLogin(ctx));

		Answer login = new Answer();
		service.Login("13800000001", "demo1234", login);
		assertEquals(ctx.getString(R.string.account_login_success), login.await().finished);
		Account account = SharePreferenceHelper.GetAccount(ctx);
		assertEquals("1001", account.getCid());
		assertEquals(account.getAccess_token(), SharePreferenceHelper.getToken(ctx));
	}
}
