package server;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The account endpoints' refusals, straight over HTTP. */
public class ArteryServerAccountTest {
	private static ArteryServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new ArteryServer(0).start();
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	private static HttpURLConnection call(String path, String cookie, String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		if (cookie != null) c.setRequestProperty("Cookie", "JSESSIONID=" + cookie);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		return c;
	}

	private static JSONObject post(String path, String... kv) throws Exception {
		HttpURLConnection c = call(path, null, kv);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) body.write(b, 0, n);
		}
		return new JSONObject(body.toString("UTF-8"));
	}

	private static void refused(String msg, JSONObject reply) throws Exception {
		assertFalse(reply.toString(), reply.getBoolean("success"));
		assertEquals(msg, reply.getString("msg"));
	}

	@Test
	public void badCodeDuplicatePhoneAndWrongPasswordAreRefused() throws Exception {
		String phone = "13700000001";
		assertTrue(post("login/do_sendPhoneCode.do", "user.phone", phone).getBoolean("success"));
		String code = server.lastCode(phone);
		String wrong = code.equals("000000") ? "111111" : "000000";
		refused("验证码错误或已过期", post("login/do_register.do", "user.phone", phone, "user.password", "h1",
				"registType", "phone", "phoneCode", wrong));
		assertTrue(post("login/do_register.do", "user.phone", phone, "user.password", "h1", "registType", "phone",
				"phoneCode", code).getBoolean("success"));
		refused("验证码错误或已过期", post("login/do_resetPwd.do", "user.phone", phone, "user.password", "h2",
				"phoneCode", code));

		post("login/do_sendPhoneCode.do", "user.phone", phone);
		refused("该手机号已注册", post("login/do_register.do", "user.phone", phone, "user.password", "h1",
				"registType", "phone", "phoneCode", server.lastCode(phone)));
		assertTrue(post("login/do_checkPhone.do", "user.phone", phone).getBoolean("flag"));

		refused("密码错误", post("login/do_login.do", "loginName", phone, "password", "h2"));
		refused("用户不存在", post("login/do_login.do", "loginName", "13700000002", "password", "h1"));
		refused("该手机号未注册", post("login/do_sendResetPhoneCode.do", "user.phone", "13700000002"));
	}

	@Test
	public void callsWithoutASessionAreRefused() throws Exception {
		JSONObject info = post("user/do_getUserInfo.do");
		assertFalse(info.getBoolean("success"));
		assertTrue(info.getBoolean("sessiontimeout"));
		assertEquals(401, call("equipment/do_getActivatedEqu.do", "no-such-session").getResponseCode());
	}
}
