/*
 * Static helpers every screen uses to talk to the app server. url redirects any address to the
 * host named by a system property. post sends a JSON body from a worker thread and returns the
 * last line of the reply. showError reports a worker's failure back on the UI thread. post calls
 * url itself, so callers pass their fixed address, and the tests switch servers just by changing
 * the property between requests.
 */
package com.torlabex.mangonote;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class Server {

	// 서버 주소 설정: 시스템 속성 mangonote.server (예: http://127.0.0.1:8080)가 있으면
	// 주소의 scheme 과 host 를 그 값으로 바꾸고 경로는 그대로 둔다. 없으면 주소 그대로.
	public static String url(String address) {
		String server = System.getProperty("mangonote.server");
		// The property is read on every call, so a change takes effect at the next request.
		if (server == null || server.length() == 0) {
			return address;
		}
		// quoteReplacement stops a dollar sign or backslash in the property from being read as a
		// group reference; an address without a leading scheme and host comes back unchanged.
		return address.replaceFirst("^[A-Za-z]+://[^/]+", Matcher.quoteReplacement(server));
	}

	// JSON 을 서버로 보내고 응답의 마지막 줄을 돌려준다. 작업 스레드에서 호출.
	public static String post(String address, JSONObject jobj, String charset) throws Exception {
		HttpClient client = new DefaultHttpClient();
		// The connection attempt gives up after 30000 ms.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);
		HttpPost post = new HttpPost(url(address));
		// The request body is always UTF-8; charset only sets how the reply is decoded.
		StringEntity se = new StringEntity(jobj.toString(), "UTF-8");
		se.setContentType(new BasicHeader("Content-Type", "application/json"));
		post.setEntity(se);
		HttpEntity resEntity = client.execute(post).getEntity();
		BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(resEntity.getContent(), charset));
		String line, result = null;
		// 마지막 줄만 결과로 남는다
		while ((line = bufferedreader.readLine()) != null) {
			result = line;
		}
		// Returns null when the reply has no lines; the callers shown then fail to parse it and
		// take their error path.
		return result;
	}

	// 작업 스레드의 오류는 UI 스레드에서 알린다: 진행 대화상자를 닫고 토스트를 띄운다.
	public static void showError(final Activity activity, final Dialog dialog, final Exception e) {
		// Returns without a toast when a fragment is detached and getActivity returned null.
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (dialog != null) {
					dialog.dismiss();
				}
				// The toast shows e.toString(), that is, the exception class and its message.
				Toast.makeText(activity, e.toString(), Toast.LENGTH_LONG).show();
			}
		});
	}
}
