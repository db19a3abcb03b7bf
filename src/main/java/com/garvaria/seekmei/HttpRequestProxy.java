/*
 * Routes local API requests whose path begins with /localapi/ to handler methods picked by
 * reflection from routeTable, and turns each request's JSON body into a JSON reply carrying a
 * "code" string. Almost every handler follows the same steps: parse the body, answer FA_EMPTY_JSON
 * if it does not parse, check appSessionKey through the bridge, then do its work and build the
 * reply with a fixed fallback string. File handlers join a request path to a web cache or web
 * storage root and test the result with isWithinDir before touching the disk. Audio, upload and
 * download work is kept in registries under a taskId, which later stop or cancel requests use to
 * find the task. Most device features are handed to the ProxyHandler bridge, often without reading
 * its answer back.
 */
package com.garvaria.seekmei;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import com.garvaria.seekmei.UtilityHelper.NetworkStateMonitor;
import com.garvaria.seekmei.UtilityHelper.ParamMap;
import com.garvaria.seekmei.UtilityHelper.TokenPair;
import com.garvaria.seekmei.UtilityHelper.TokenRegistry;
import com.garvaria.seekmei.UtilityHelper.audio.AudioItem;
import com.garvaria.seekmei.UtilityHelper.audio.AudioRecorder;
import com.garvaria.seekmei.UtilityHelper.files.JsonRequest;
import com.garvaria.seekmei.UtilityHelper.files.JsonResponse;
import com.garvaria.seekmei.UtilityHelper.files.RequestHandler;
import com.garvaria.seekmei.UtilityHelper.upload.FileUploader;
import com.garvaria.seekmei.UtilityHelper.upload.HttpFileDownloader;
import com.garvaria.seekmei.UtilityHelper.upload.KeyedTicket;
import com.garvaria.seekmei.UtilityHelper.upload.RequestRegistry;
import com.garvaria.seekmei.UtilityHelper.upload.Task;
import com.garvaria.seekmei.UtilityHelper.upload.TaskManager;
import com.garvaria.seekmei.UtilityHelper.upload.Ticket;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON API路由处理类
 */
public class HttpRequestProxy implements RequestHandler {
	/**
	 * 路由表，如下两维数组。
	 * 		第一维：路由列表
	 * 		第二维(2项): 0为path(必须以)"/"结尾), 1为method name (func(JsonRequest) : JsonResponse)
	 */
	static public final String[][] routeTable = {
		{"/fs/read/", "onRequest_FsRead"},
		{"/fs/write/", "onRequest_FsWrite"},
		{"/fs/selectphoto/", "onRequest_SelectPhoto"},
		{"/qrcode/scan/", "onRequest_ScanQrcode"},
		{"/http/postform/", "onRequest_PostForm"},
		{"/setting/get/", "onRequest_GetSetting"},
		{"/setting/set/", "onRequest_SaveSetting"},
		{"/geo/getcurrentposition/", "onRequest_GetLocation"},
		{"/net/status/", "onRequest_NetStatus"},
		{"/sys/pasteboard/", "onRequest_Pasteboard"},
		{"/sys/dial/", "onRequest_Dial"},
		{"/fs/savephoto/", "onRequest_SavePhoto"},
		{"/sys/getphonenum/", "onRequest_GetPhoneNum"},
		{"/sys/getcontactlist/", "onRequest_GetContactList"},
		{"/fs/makedir/", "onRequest_MakeDir"},
		{"/fs/readdir/", "onRequest_ReadDir"},
		{"/fs/exist/", "onRequest_FsExist"},
		{"/fs/deletefile/", "onRequest_DeleteFile"},
		{"/fs/status/", "onRequest_FsStatus"},
		{"/http/download/", "onRequest_Download"},
		{"/http/request/", "onRequest_Request"},
		{"/network/check/", "onRequest_NetStatus"},
		{"/webview/openurl/", "onRequest_OpenUrl"},
		{"/webview/openbrowser/", "onRequest_OpenBrowser"},
		{"/event/addeventlistener/", "onRequest_AddEventListener"},
		{"/app/setstatusbarcolor/", "onRequest_SetStatusbarColor"},
		{"/sys/getlocalinfo/", "onRequest_GetLocalInfo"},
		{"/sys/exitprogram/", "onRequest_ExitProgram"},
		{"/sys/getpushinfo/", "onRequest_GetPushInfo"},
		{"/sys/getpushmessage/", "onRequest_GetPushMessage"},
		{"/app/getsupportedshares/", "onRequest_GetSupportedShares"},
		{"/app/share/", "onRequest_Share"},
		{"/sys/playsound/", "onRequest_PlaySound"},
		{"/av/audiomsg/", "onRequest_AudioMsg"},
		{"/app/ctrl/webtextview/create/", "onRequest_WebTextViewCreate"},
		{"/app/ctrl/webtextview/beginedit/", "onRequest_WebTextViewEdit"},
		{"/app/ctrl/webtextview/destroy/", "onRequest_WebTextViewDestroy"},
		{"/app/ctrl/webtextview/property/", "onRequest_WebTextViewProperty"},
		{"/graphic/browseimage/", "onRequest_BrowseImage"},
		{"/sys/vibrate/", "onRequest_Vibrate"},
		{"/app/quicklogin/", "onRequest_QuickLogin"},
		{"/app/ctrl/map/", "onRequest_Map"},
		{"/app/ctrl/inputbox/", "onRequest_InputBox"}
	};

	/**
	 * Writes a debug line tagged with this class's simple name; the web text view handlers use it
	 * to trace the code the bridge returned.
	 */
	static public void log(String msg) {
		Log.d(HttpRequestProxy.class.getSimpleName(), msg);
	}

	/**
	 * 构造函数。
	 */
	public HttpRequestProxy(ProxyHandler bridge) {
		// The bridge is used for session checks as well as for features. checkSession returns
		// false when it is null, so with no bridge every request that parses answers
		// FA_INVALID_APPSESSIONKEY.
		this.bridge = bridge;
	}

	/**
	 * Holds callback strings keyed by lower-cased event name, filled by
	 * onRequest_AddEventListener. A later registration for the same event replaces the earlier
	 * one, so each event keeps one callback.
	 */
	public HashMap<String, String> eventCallbacks = new HashMap<String, String>();
	/**
	 * Reply used whenever the request body cannot be parsed into a JSON object, before any session
	 * check is made.
	 */
	static private JsonResponse emptyJsonResponse() {
		return new JsonResponse("{ \"code\" : \"FA_EMPTY_JSON\" }");
	}

	/**
	 * Builds the reply for an exception raised during reflective dispatch. The preset string is
	 * used only if building the JSON object fails.
	 */
	static private JsonResponse exceptionResponse(Exception e) {
		String code = "FA_EXCEPTION";
		String ret = "{\"code\":\"FA_EXCEPTION\"}";
		try {
			JSONObject jo = new JSONObject();
			jo.put("code", code);
			// With org.json, putting a null value removes the key, so an exception without a
			// message gives a reply that has no "reason" field.
			jo.put("reason", e.getMessage());
			ret = jo.toString();
		} catch (Exception ex) {
		}
		return new JsonResponse(ret);
	}

	public ProxyHandler bridge = null;

	/**
	 * Passes only when the body has an appSessionKey entry and a bridge exists; the bridge then
	 * judges the key. A body without the key, or a null bridge, fails without asking the bridge.
	 */
	private boolean checkSession(JSONObject jo) {
		boolean ret = false;
		String appSession = null;
		if (jo != null && bridge != null && jo.has("appSessionKey")) {
			try {
				// If reading the value throws, appSession stays null and is turned into "" below,
				// so the bridge is still asked, with an empty key.
				appSession = jo.getString("appSessionKey");
			} catch (Exception e) {
			}
			if (appSession == null) {
				appSession = "";
			}
			ret = bridge.isSessionKeyValid(appSession);
		}
		return ret;
	}

	/**
	 * Tells whether path lies inside baseDir after both are made canonical, which resolves ".."
	 * parts and symbolic links. Example: base "/d/web" and path "/d/web/../x" give target "/d/x",
	 * which does not start with "/d/web/", so the answer is false.
	 */
	private static boolean isWithinDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The separator is appended before the prefix test so that a sibling such as "/d/webx"
			// is not treated as inside "/d/web".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			// The base folder itself counts as inside, which lets handlers work on the root when
			// the request path is empty.
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			// A path that cannot be made canonical is treated as outside the folder, so callers
			// reject it.
			return false;
		}
	}

	/**
	 * Entry point for every request: normalises the path, strips the /localapi/ prefix, finds the
	 * handler name in routeTable and invokes it reflectively.
	 */
	@Override
	public JsonResponse onRequest(JsonRequest req) {
		// A null path is treated as empty. After normalisation it becomes "/", which fails the
		// prefix test.
		String path = "";
		JsonResponse ret = null;
		if (req.getPath() != null) {
			path = req.getPath();
		}
		// Logs the raw request path before normalisation.
		Log.d("Garvaria.SeekMei", path);
		// 确保path以'/'开始，并且以'/'结尾
		path = StringUtils.ensureSuffix(StringUtils.ensurePrefix(path, "/"), "/");
		// The length check keeps substring from throwing on short paths. Example:
		// "localapi/FS/Read" becomes "/localapi/FS/Read/", its first ten characters match
		// "/localapi/" ignoring case, and the rest becomes "/FS/Read/".
		if (path.length() >= 10 && path.substring(0, 10).equalsIgnoreCase("/localapi/")) {
			// 确保和“/localapi/”后的路径，“/”开始，并且以'/'结尾
			path = StringUtils.ensureSuffix(StringUtils.ensurePrefix(path.substring(10), "/"), "/");
			if (path == null) {
				path = "";
			}
			String name = null;
			// Linear scan that ignores case and stops at the first matching row. Both
			// "/net/status/" and "/network/check/" lead to onRequest_NetStatus.
			for (int i = 0; i < routeTable.length; ++i) {
				if (path.equalsIgnoreCase(routeTable[i][0])) {
					name = routeTable[i][1];
					break;
				}
			}
			// A path under /localapi/ that has no route gets FA_API_NOT_EXIST from
			// onRequestDefault.
			if (name == null) {
				ret = this.onRequestDefault(req);
			} else {
					Method m;
				try {
						// getMethod finds only public methods, so each routed handler must stay
						// public and take exactly one JsonRequest. If the name has no such method,
						// getMethod throws NoSuchMethodException, which ends in the FA_EXCEPTION
						// reply below.
						m = getClass().getMethod(name, new Class[] { JsonRequest.class });
						if (m != null) {
							// Any exception thrown inside a handler comes back wrapped in
							// InvocationTargetException, so the reason reported is taken from that
							// wrapper.
							ret = (JsonResponse) m.invoke(this, new Object[] { req });
						} else {
							ret = this.onRequestDefault(req);
						}
				} catch (Exception e) {
						e.printStackTrace();
						ret = exceptionResponse(e);
				}
			}
		}
		// Stays null for paths outside /localapi/, leaving the caller to decide what to serve.
		return ret;
	}
	/**
	 * 对默认事件的缺省处理。
	 */
	public JsonResponse onRequestDefault(JsonRequest req) {
		// Fallback for API paths that have no entry in routeTable.
		return new JsonResponse("{ \"code\" : \"FA_API_NOT_EXIST\" }");
	}
	@Override
	public JsonResponse onRequestNotFound(JsonRequest req) {
		// Always returns null; this class adds nothing for requests the caller could not match.
		return null;
	}
	/**
	 * 注册事件回调。
	 */
	@SuppressLint("DefaultLocale")
	public JsonResponse onRequest_AddEventListener(JsonRequest req) {
		String code = "S_OK";
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			// Malformed JSON leaves reqJson null, which selects the FA_EMPTY_JSON reply.
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			if (this.checkSession(reqJson)) {
				code = "S_OK";
				// event name
				String name = reqJson.optString("event");
				// callback
				String callback = reqJson.optString("callback");
				// optString returns "" for a missing key, so this empty test also covers absent
				// fields.
				if (StringUtils.isEmpty(name) || StringUtils.isEmpty(callback)){
					code = "FA_INVALID_PARAMETER";
				} else {
					// The name is lower-cased before storing, so "Resume" and "resume" share one
					// entry.
					this.eventCallbacks.put(name.toLowerCase(), callback);
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			// Fallback text, used only if building the reply object throws.
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("code", code);
				strRet = jo.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}
	/**
	 * API：音频消息处理。
	 */
	public JsonResponse onRequest_AudioMsg(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "S_OK";
			// Stays -1 unless recordstop produces a ready recording, which fills in the real
			// duration.
			long duration = -1L;
			String path = "";
			String taskId = "";
			if (this.checkSession(reqJson)) {
				code = "S_OK";
				// cmd
				String cmd = reqJson.optString("cmd");
				// audio file url
				String url = reqJson.optString("url");
				// task id
				taskId = reqJson.optString("taskId");
				// audio path
				path = reqJson.optString("path");
				// normalize
				if (cmd == null) {
					cmd = "";
				}
				if (url == null) {
					url = "";
				}
				if (taskId == null) {
					taskId = "";
				} 
				if (path == null) {
					path = "";
				}
				// Recording: the recorder is registered along with the request JSON, and its key
				// is stored as its tag. The streaming flag set here is what recordstop later
				// checks to tell recordings from playback.
				if (cmd.equalsIgnoreCase("recordstart")) {
					// 开始录制，返回taskId
					AudioItem recorder = new AudioRecorder();
					TokenPair pair = TokenRegistry.create(recorder, reqJson);
					recorder.setStreaming(true);
					recorder.setTag(pair.key);
					recorder.cancelAutoPlay();
					recorder.setListener(new AudioRecordListener(this));
					// If the recorder fails to start, its entry is taken back out of the registry
					// so no dead task keeps the key.
					if (recorder.start()) {
						code = "S_OK";
						taskId = pair.key;
					} else {
						TokenRegistry.take(pair.key);
						code = "FA_START_RECORD_ERROR";
					}
				} else if (cmd.equalsIgnoreCase("recordstop")) {
					// 停止录制，返回文件路径
					TokenPair pair = TokenRegistry.find(taskId);
					if (pair != null) {
						TokenRegistry.take(pair.key);
					}
					// Rejects unknown keys, entries that are not AudioRecorder, and playback
					// tasks, which were created with streaming false.
					if (pair == null || pair.first == null || !(pair.first instanceof AudioRecorder) || ((AudioItem)(pair.first)).isStreaming() == false) {
						code = "FA_TASK_NOT_FOUND";
					} else {
						AudioItem recorder = (AudioItem) pair.first;
						// finish comes before isReady; only a ready recorder yields a file path
						// and duration for the reply.
						recorder.finish();
						if (recorder.isReady()) {
							path = recorder.getFilePath();
							duration = recorder.getDuration();
							code = "S_OK";
						} else {
							code = "FA_INVALID_AUDIO_DATA";
						}
					}
				} else if (cmd.equalsIgnoreCase("play")) {
					// 播放问价，返回taskId
					AudioItem recorder = new AudioRecorder();
					TokenPair pair = TokenRegistry.create(recorder, reqJson);
					recorder.setStreaming(false);
					recorder.setTag(pair.key);
					recorder.cancelAutoPlay();
					boolean playFile = false;
					// An empty url means a local file at path, played with play(); otherwise the
					// url is given to the recorder and start() is used.
					if (url.isEmpty()) {
						recorder.setFilePath(path);
						playFile = true;
					} else {
						recorder.setUploadUrl(url);
					}
					recorder.setListener(new AudioPlayListener(this));
					if (playFile ? recorder.play() : recorder.start()) {
						code = "S_OK";
						taskId = pair.key;
					} else {
						// As with recording, a failed start removes the registry entry and reports
						// FA_START_PLAY_ERROR.
						TokenRegistry.take(pair.key);
						code = "FA_START_PLAY_ERROR";
					}
				} else if (cmd.equalsIgnoreCase("stop")) {
					// 停止音频操作
					TokenPair pair = TokenRegistry.find(taskId);
					if (pair != null) {
						TokenRegistry.take(pair.key);
					}
					if (pair == null || pair.first == null || !(pair.first instanceof AudioRecorder)) {
						code = "FA_TASK_NOT_FOUND";
					} else {
						AudioItem recorder = (AudioItem) pair.first;
						recorder.finish();
						recorder.reset();
						code = "S_OK";
					}
				} else {
					// Any other cmd value, including an empty one, is refused without touching the
					// registry.
					code = "FA_NOT_SUPPORTED_CMD";
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			// The reply always nests taskId, path and duration under "var". For commands that do
			// not set them, path and taskId echo the request values.
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("taskId", taskId);
				jo.put("path", path);
				jo.put("duration", duration);
				JSONObject result = new JSONObject();
				result.put("code", code);
				result.put("var", jo);
				strRet = result.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}
	/**
	 * Passes the request to the bridge's processBrowseImage. Only the code is returned; retMap is
	 * never read back.
	 */
	public JsonResponse onRequest_BrowseImage(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "FA_UNKNOWN";
			if (this.checkSession(reqJson)) {
				code = "FA_UNKNOWN";
				// S_OK is set only after the bridge call; with no bridge the code stays
				// FA_UNKNOWN.
				if (this.bridge != null) {
					ParamMap retMap = new ParamMap();
					this.bridge.processBrowseImage(reqJson, retMap);
					code = "S_OK";
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("code", code);
				strRet = jo.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}
	/**
	 * Deletes one file below the chosen root. An empty path deletes nothing and reports S_OK, so
	 * the root itself is never deleted.
	 */
	public JsonResponse onRequest_DeleteFile(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "FA_UNKNOWN";
			if (this.checkSession(reqJson)) {
				String strPath = "";
				String strRoot = "";
				// getString throws for a missing key. A missing path leaves rootType unread as
				// well, so both keep their "" defaults.
				try {
					strPath = reqJson.getString("path");
					strRoot = reqJson.getString("rootType");
				} catch (Exception e) {
				}
				if (strPath == null) {
					strPath = "";
				}
				// Leading and trailing slashes are trimmed so the join below gives exactly one
				// separator; "/a/b.txt/" becomes "a/b.txt".
				strPath = StringUtils.stripLeading(strPath, "/");
				strPath = StringUtils.stripTrailing(strPath, "/");
				// rootType "WEB" (any case), or none at all, selects the web cache folder; any
				// other value selects the web storage folder.
				if (StringUtils.isEmpty(strRoot)) {
					strRoot = "WEB";
				}
				if (StringUtils.isEmpty(strPath) == false) {
					String fullpath = "";
					if ("WEB".compareToIgnoreCase(strRoot) == 0) {
						fullpath = FileUtils.getWebCacheDir().getAbsolutePath();
					} else {
						fullpath = FileUtils.getWebStorageDir().getAbsolutePath();
					}
					String baseDir = fullpath;
					// Example: path "a/b.txt" with root WEB gives "<cache dir>/a/b.txt".
					fullpath += ("/" + strPath);
					File f = new File(fullpath);
					// The containment check runs on the joined path, so "../" parts that climb out
					// of the root give FA_INVALID_PATH.
					if (isWithinDir(baseDir, fullpath)) {
						// The result of delete is not checked, so an absent file also reports
						// S_OK. File.delete does not remove a directory that still has entries.
						f.delete();
						code = "S_OK";
					} else {
						code = "FA_INVALID_PATH";
					}
				} else {
					code = "S_OK";
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("code", code);
				strRet = jo.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}
	/**
	 * Passes the request to the bridge's processDial. The reply does not depend on what the bridge
	 * does.
	 */
	public JsonResponse onRequest_Dial(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "FA_UNKNOWN";
			if (this.checkSession(reqJson)) {
				// S_OK is set before the bridge is called, so it reports only that the session was
				// accepted.
				code = "S_OK";
				if (this.bridge != null) {
					ParamMap retMap = new ParamMap();
					this.bridge.processDial(reqJson, retMap);
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("code", code);
				strRet = jo.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}
	/**
	 * Starts a file download into a folder below a chosen root, or cancels one by taskId. Tasks
	 * live in downloadManager, which onRequest_Request also uses.
	 */
	public JsonResponse onRequest_Download(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "FA_UNKNOWN";
			JSONObject retJson = new JSONObject();
			// action is read before the session check; any value other than "cancel" starts a
			// download.
			String action = reqJson.optString("action");
			if (action == null) {
				action = "";
			}
			if (this.checkSession(reqJson)) {
				if (action.compareToIgnoreCase("cancel") == 0) {
					// cancel
					String taskId = reqJson.optString("taskId");
					if (taskId == null) {
						taskId = "";
					}
					// removeTask takes the task out of the manager. Cancel reports S_OK whether or
					// not the taskId was known.
					Task task = this.downloadManager.removeTask(taskId);
					if (task == null || task.downloader == null) {
						code = "S_OK";
					} else {
						// The downloader's finalize is called directly to end the task.
						task.downloader.finalize();
						code = "S_OK";
					}
				} else {
					// 其他为正常
					String download_url = reqJson.optString("url");
					String destPath = reqJson.optString("path");
					String destRoot = reqJson.optString("rootType");
					// Slashes are trimmed as in the other file handlers. An empty path makes the
					// root folder itself the destination.
					destPath = StringUtils.stripLeading(destPath == null ? "" : destPath, "/");
					destPath = StringUtils.stripTrailing(destPath, "/");
					String fullDestPath = "";
					if (StringUtils.isEmpty(destRoot)) {
						destRoot = "WEB";
					}
					// Unlike onRequest_FsRead, a missing rootType here means the web cache folder.
					if (destRoot.compareToIgnoreCase("WEB") == 0) {
						fullDestPath = FileUtils.getWebCacheDir().getAbsolutePath();
					} else {
						fullDestPath = FileUtils.getWebStorageDir().getAbsolutePath();
					}
					String baseDir = fullDestPath;
					if (destPath.length() != 0) {
						fullDestPath += ("/" + destPath);
					}
					// Requires a url and a destination inside the root. Example: path "../../x"
					// climbs out of the root, so the reply is FA_INVALID_PARAMETER.
					if (StringUtils.isEmpty(download_url) || StringUtils.isEmpty(fullDestPath) || !isWithinDir(baseDir, fullDestPath)){
						code = "FA_INVALID_PARAMETER";
					} else {
						HttpFileDownloader downloader = new HttpFileDownloader();
						// The downloader is registered with the request JSON before it starts. Its
						// tag is read after createTask, both for start and as the returned taskId,
						// and cancel finds the task by that same value.
						this.downloadManager.createTask(downloader, reqJson);
						downloader.start(download_url, reqJson, fullDestPath, new DownloadResponseForwarder(this), downloader.tag);
						code = "S_OK";
						try {
							retJson.put("taskId", downloader.tag);
						} catch (Exception e) {
						}
					}
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("code", code);
				jo.put("var", retJson);
				strRet = jo.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}
	/**
	 * Passes the request to the bridge's processExitProgram; the reply carries S_OK and an empty
	 * "var" object.
	 */
	public JsonResponse onRequest_ExitProgram(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "FA_UNKNOWN";
			JSONObject retJson = new JSONObject();
			if (this.checkSession(reqJson)) {
				code = "S_OK";
				if (this.bridge != null) {
					ParamMap retMap = new ParamMap();
					this.bridge.processExitProgram(reqJson, retMap);
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("code", code);
				jo.put("var", retJson);
				strRet = jo.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}
	/**
	 * Reports whether a path exists below the chosen root. The answer is the string "true" or
	 * "false" in "var", not a JSON boolean.
	 */
	public JsonResponse onRequest_FsExist(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "FA_UNKNOWN";
			String strExist = "";
			if (this.checkSession(reqJson)) {
				String strPath = "";
				String strRoot = "";
				try {
					strPath = reqJson.getString("path");
					strRoot = reqJson.getString("rootType");
				} catch (Exception e) {
				}
				if (strPath == null) {
					strPath = "";
				}
				strPath = StringUtils.stripLeading(strPath, "/");
				strPath = StringUtils.stripTrailing(strPath, "/");
				if (StringUtils.isEmpty(strRoot)) {
					strRoot = "WEB";
				}
				String fullpath = "";
				if ("WEB".compareToIgnoreCase(strRoot) == 0) {
					fullpath = FileUtils.getWebCacheDir().getAbsolutePath();
				} else {
					fullpath = FileUtils.getWebStorageDir().getAbsolutePath();
				}
				String baseDir = fullpath;
				// An empty path tests the root folder itself; otherwise one "/" joins root and
				// path.
				fullpath += (StringUtils.isEmpty(strPath)?"": "/") + strPath;
				File f = new File(fullpath);
				// A path outside the root reports "false" rather than an error code, so the reply
				// is S_OK either way.
				if (isWithinDir(baseDir, fullpath) && f.exists()) {
					strExist = "true";
				} else {
					strExist = "false";
				}
				code = "S_OK";
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("code", code);
				jo.put("var", strExist);
				strRet = jo.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}
	/**
	 * 请求文件读取，请参考具体文档。
	 */
	public JsonResponse onRequest_FsRead(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "S_OK";
			long fileSize = 0L;
			String content = "";
			if (this.checkSession(reqJson)) {
				code = "S_OK";
				String strPath = null;
				String strRoot = null;
				String strContentType = null;
				byte[] data = null;
				try {
					// optString never throws and returns "" for missing keys, so the catch below
					// is not reached for absent fields.
					strPath = reqJson.optString("path");
					strRoot = reqJson.optString("rootType");
					strContentType = reqJson.optString("contentType");
				} catch (Exception e) {
				}
				strPath = StringUtils.stripLeading(strPath, "/");
				strPath = StringUtils.stripTrailing(strPath, "/");
				// A missing rootType arrives as "", which is not "WEB", so reads default to the
				// web storage folder, unlike delete, exist and readdir, which default to the cache
				// folder.
				if (strRoot == null) {
					strRoot = "STORAGE";
				}
				if (strContentType == null || strContentType.length() == 0) {
					strContentType = "TEXT";
				}
				String baseDir = "";
				if ("WEB".compareToIgnoreCase(strRoot) == 0) {
					// String.valueOf on a File gives its path string, used as the base for both
					// the join and the containment test.
					baseDir = String.valueOf(FileUtils.getWebCacheDir());
				} else {
					baseDir = String.valueOf(FileUtils.getWebStorageDir());
				}
				// Example: rootType "WEB" and path "notes/a.txt" give "<cache dir>/notes/a.txt".
				String fullpath = baseDir + "/" + strPath;
				if (isWithinDir(baseDir, fullpath)) {
					data = FileUtils.readBytes(fullpath);
				}
				// An empty file, an unreadable one and a path outside the root all give
				// FA_FILE_NOT_EXIST, because data then stays null or empty.
				if (data == null || data.length == 0) {
					code = "FA_FILE_NOT_EXIST";
				} else {
					code = "S_OK";
					fileSize = data.length;
					// contentType "TEXT", or none at all, decodes the bytes with the platform
					// default charset; any other value returns Base64.
					if (strContentType.compareToIgnoreCase("TEXT") == 0) {
						content = new String(data);
					} else {
						content = "";
						try {
							// Base64.DEFAULT wraps its output with line breaks, so callers must
							// accept newlines inside the content.
							String bas = Base64.encodeToString(data, Base64.DEFAULT);
							content = (bas==null)?"":bas;
						} catch (java.lang.Exception e) {
							code = "FA_READ_ERROR";
						}
					}
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("fileSize", fileSize);
				jo.put("content", content);
				JSONObject result = new JSONObject();
				result.put("code", code);
				result.put("var", jo);
				strRet = result.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}

	/**
	 * Returns type, size and timestamps for a path below the chosen root.
	 */
	@SuppressLint("SimpleDateFormat")
	public JsonResponse onRequest_FsStatus(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "S_OK";
			JSONObject retJson = new JSONObject();
			if (this.checkSession(reqJson)) {
				String strPath = "";
				String strRoot = "";
				try {
					strPath = reqJson.getString("path");
					strRoot = reqJson.getString("rootType");
				} catch (Exception e) {
				}
				if (strPath == null) {
					strPath = "";
				}
				strPath = StringUtils.stripLeading(strPath, "/");
				strPath = StringUtils.stripTrailing(strPath, "/");
				if (StringUtils.isEmpty(strRoot)) {
					strRoot = "WEB";
				}
				// type codes: 0 means not found, 1 a file, 2 a directory. size stays 0 for
				// directories.
				int type = 0; // 不存在
				String mtime = "";
				String ctime = "";
				long size = 0;
				String fullpath = "";
				if ("WEB".compareToIgnoreCase(strRoot) == 0) {
					fullpath = FileUtils.getWebCacheDir().getAbsolutePath();
				} else {
					fullpath = FileUtils.getWebStorageDir().getAbsolutePath();
				}
				String baseDir = fullpath;
				fullpath += (StringUtils.isEmpty(strPath)?"": "/") + strPath;
				File f = new File(fullpath);
				if (!isWithinDir(baseDir, fullpath) || !f.exists()) {
					code = "FA_FILE_NOT_EXIST";
				} else {
					type = 1;
					if (f.isDirectory()) {
						type = 2;
					} else {
						size = f.length();
					}
					// Both ctime and mtime come from lastModified, formatted in the device time
					// zone; for example "2024-01-02 03:04:05" is the shape of the text, not a real
					// value. No creation time is read.
					ctime = mtime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format((new Date(f.lastModified())));
					code = "S_OK";
				}
				// These fields go into the reply even when the file is not found, then holding
				// type 0, size 0 and empty times.
				try {
					retJson.put("type", type);
					retJson.put("size", size);
					retJson.put("mtime", mtime);
					retJson.put("ctime", ctime);
				} catch (Exception e) {
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("code", code);
				jo.put("var", retJson);
				strRet = jo.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}

	/**
	 * 请求文件写，请参考具体文档。
	 */
	public JsonResponse onRequest_FsWrite(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "S_OK";
			String reason = "";
			if (this.checkSession(reqJson)) {
				code = "S_OK";
				String strPath = "";
				String strContent = "";
				String strRoot = null;
				String strContentType = null;
				byte[] data = null;
				try {
					strPath = reqJson.optString("path");
					strContent = reqJson.optString("content");
					strRoot = reqJson.optString("rootType");
					strContentType = reqJson.optString("contentType");
					// An empty contentType means "TEXT", which is encoded with the platform
					// default charset; any other value is decoded as Base64.
					if (strContentType == null || strContentType.length() == 0) {
						strContentType = "TEXT";
					}
					if (strContent != null) {
						if (strContentType.compareToIgnoreCase("TEXT") == 0) {
							data = strContent.getBytes();
						} else {
							data = Base64.decode(strContent, Base64.DEFAULT);
						}
					}
				} catch (Exception e) {
					// A Base64 decode failure is caught here; its message goes into reason and
					// data stays unset.
					reason = e.getMessage();
				}
				strPath = StringUtils.stripLeading(strPath, "/");
				strPath = StringUtils.stripTrailing(strPath, "/");
				// As in onRequest_FsRead, a missing rootType is "" and so selects the web storage
				// folder.
				if (strRoot == null) {
					strRoot = "STORAGE";
				}
				String baseDir = "";
				if ("WEB".compareToIgnoreCase(strRoot) == 0) {
					baseDir = String.valueOf(FileUtils.getWebCacheDir());
				} else {
					baseDir = String.valueOf(FileUtils.getWebStorageDir());
				}
				String fullpath = baseDir + "/" + strPath;
				// The joined path must stay inside the chosen root; otherwise nothing is written
				// and the reply is FA_INVALID_PATH.
				if (!isWithinDir(baseDir, fullpath)) {
					code = "FA_INVALID_PATH";
				} else {
					// writeBytes returns the exception it hit, or null on success; its message
					// becomes the reason.
					Exception e = FileUtils.writeBytes(fullpath, data);
					if (e == null) {
						code = "S_OK";
					} else {
						reason = e.getMessage();
						code = "FA_UNKNOWN";
					}
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("code", code);
				jo.put("reason", reason);
				strRet = jo.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}

	/**
	 * Passes the request to the bridge's processGetContactList. The reply carries only S_OK, with
	 * no contact data.
	 */
	public JsonResponse onRequest_GetContactList(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "FA_UNKNOWN";
			if (this.checkSession(reqJson)) {
				code = "S_OK";
				ParamMap retMap = new ParamMap();
				if (this.bridge != null) {
					this.bridge.processGetContactList(reqJson, retMap);
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("code", code);
				strRet = jo.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}

	/**
	 * Returns device and app details: user name, screen class, OS version, product and serial, app
	 * version and screen size.
	 */
	public JsonResponse onRequest_GetLocalInfo(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "FA_UNKNOWN";
			JSONObject retJson = new JSONObject();
			if (this.checkSession(reqJson)) {
				code = "S_OK";
				// 获取屏幕宽高
				int width = 0;
				int height = 0;
				try {
					// context must be an Activity. Otherwise the cast throws, the exception is
					// caught, and width and height stay 0.
					WindowManager wm = ((Activity)this.context).getWindowManager();
					width = wm.getDefaultDisplay().getWidth();
					height = wm.getDefaultDisplay().getHeight();
			    } catch (Exception e) {  
			    }
				// Keys are filled in order inside one try, so a failure, such as a null context or
				// an unknown package, leaves every later key out while the code stays S_OK.
				try {
					retJson.put("name", Build.USER);
					// model is 2 when the screen size class is large or bigger, and 1 otherwise;
					// for example, a large-size-class tablet gives 2.
					retJson.put("model", ((this.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)?2:1);
					retJson.put("systemName", "Android");
					retJson.put("systemVersion", Build.VERSION.RELEASE);
					retJson.put("vendor", Build.PRODUCT + "; " + Build.SERIAL);
					retJson.put("appVersion", this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName);
					// appBuild is a constant "0".
					retJson.put("appBuild", "0");
					retJson.put("screenWidth", width);
					retJson.put("screenHeight", height);
				} catch (Exception e) {
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("code", code);
				jo.put("var", retJson);
				strRet = jo.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}

	/**
	 * Passes the request to the bridge's processGetLocation. The position is not part of this
	 * reply.
	 */
	public JsonResponse onRequest_GetLocation(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "FA_UNKNOWN";
			if (this.checkSession(reqJson)) {
				code = "S_OK";
				if (this.bridge != null) {
					HashMap<String, Object> retMap = new HashMap<String, Object>();
					this.bridge.processGetLocation(reqJson, retMap);
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("code", code);
				strRet = jo.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}

	/**
	 * Asks the bridge for the phone number; both the code and the number come from the bridge's
	 * map.
	 */
	public JsonResponse onRequest_GetPhoneNum(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "FA_UNKNOWN";
			String number = "";
			if (this.checkSession(reqJson)) {
				ParamMap retMap = new ParamMap();
				if (this.bridge != null) {
					this.bridge.getPhoneNumber(retMap);
				}
				code = (String) retMap.get("code");
				number = (String) retMap.get("number");
				// A bridge that sets no code yields "" as the code, not FA_UNKNOWN.
				if (code == null) {
					code = "";
				}
				if (number == null) {
					number = "";
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("code", code);
				jo.put("number", number);
				strRet = jo.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}

	/**
	 * Reports the push identifiers held in PushMessageReceiver's static fields. The code is added
	 * to the same object, so the reply is flat with no "var" wrapper.
	 */
	public JsonResponse onRequest_GetPushInfo(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "FA_UNKNOWN";
			JSONObject var = null;
			if (this.checkSession(reqJson)) {
				var = new JSONObject();
				try {
					// With org.json, putting a null value removes the key, so an identifier that
					// is still null is left out of the reply.
					var.put("appId", PushMessageReceiver.appId);
					var.put("userId", PushMessageReceiver.userId);
					var.put("channelId", PushMessageReceiver.channelId);
					var.put("requestId", PushMessageReceiver.requestId);
					code = "S_OK";
				} catch (Exception e) {
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				if (var == null) {
					var = new JSONObject();
				}
				var.put("code", code);
				strRet = var.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}

	/**
	 * Returns the bridge's pending push message with "code" added at its top level, or
	 * FA_EMPTY_MESSAGE when there is none.
	 */
	public JsonResponse onRequest_GetPushMessage(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "FA_UNKNOWN";
			JSONObject var = null;
			if (this.checkSession(reqJson)) {
				// The bridge is known to be non-null here, because checkSession passes only when a
				// bridge exists.
				var = this.bridge.getPushMessage();
				if (var == null) {
					code = "FA_EMPTY_MESSAGE";
				} else {
					code = "S_OK";
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				if (var == null) {
					var = new JSONObject();
				}
				var.put("code", code);
				strRet = var.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}

	/**
	 * Reads a string setting from KvStore by key.
	 */
	public JsonResponse onRequest_GetSetting(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "S_OK";
			String value = "";
			if (this.checkSession(reqJson)) {
				code = "FA_KEY_NOT_EXIST";
				String key = null;
				try {
					key = reqJson.getString("key");
				} catch (Exception e) {
				}
				// 去掉key开始和结束的“/”
				key = StringUtils.stripLeading(key, "/");
				key = StringUtils.stripTrailing(key, "/");
				if (key != null && key.length() > 0) {
					value = KvStore.getString(key, "");
					// An empty stored value cannot be told apart from a missing key and also gives
					// FA_KEY_NOT_EXIST.
					if (value.length() > 0) {
						code = "S_OK";
					}
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("code", code);
				jo.put("value", value);
				strRet = jo.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}

	/**
	 * Lists which of four share channels the bridge supports, in a fixed order, under "var".
	 */
	public JsonResponse onRequest_GetSupportedShares(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "FA_UNKNOWN";
			JSONArray var = new JSONArray();
			if (this.checkSession(reqJson)) {
				// checkSession passes only with a bridge, so the bridge is non-null for these
				// checks.
				if (this.bridge.isShareSupported("weixin")) {
					var.put("weixin");
				}
				if (this.bridge.isShareSupported("qq")) {
					var.put("qq");
				}
				if (this.bridge.isShareSupported("qzone")) {
					var.put("qzone");
				}
				if (this.bridge.isShareSupported("d.weibo.com")) {
					var.put("d.weibo.com");
				}
				// An empty list gives FA_NO_SHARE_INTERFACE; the empty array is still sent as
				// "var".
				if (var.length() <= 0) {
					code = "FA_NO_SHARE_INTERFACE";
				} else {
					code = "S_OK";
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("code", code);
				jo.put("var", var);
				strRet = jo.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}

	/**
	 * Passes the request to the bridge's processInputBox. S_OK means only that the call was made.
	 */
	public JsonResponse onRequest_InputBox(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "FA_UNKNOWN";
			if (this.checkSession(reqJson)) {
				if (this.bridge != null) {
					ParamMap retMap = new ParamMap();
					this.bridge.processInputBox(reqJson, retMap);
					code = "S_OK";
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("code", code);
				strRet = jo.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}

	/**
	 * Creates a directory, together with any missing parents, below the chosen root.
	 */
	public JsonResponse onRequest_MakeDir(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "FA_UNKNOWN";
			if (this.checkSession(reqJson)) {
				String strPath = "";
				String strRoot = "";
				try {
					strPath = reqJson.getString("path");
					strRoot = reqJson.getString("rootType");
				} catch (Exception e) {
				}
				if (strPath == null) {
					strPath = "";
				}
				strPath = StringUtils.stripLeading(strPath, "/");
				strPath = StringUtils.stripTrailing(strPath, "/");
				if (StringUtils.isEmpty(strRoot)) {
					strRoot = "WEB";
				}
				if (StringUtils.isEmpty(strPath) == false) {
					String fullpath = "";
					if ("WEB".compareToIgnoreCase(strRoot) == 0) {
						fullpath = FileUtils.getWebCacheDir().getAbsolutePath();
					} else {
						fullpath = FileUtils.getWebStorageDir().getAbsolutePath();
					}
					String baseDir = fullpath;
					fullpath += ("/" + strPath);
					File f = new File(fullpath);
					// A path that already exists counts as success, even if it is a file. A path
					// outside the root or a failed mkdirs gives FA_CREATED_FAILED.
					boolean created = true;
					if (!isWithinDir(baseDir, fullpath)) {
						created = false;
					} else if (f.exists()) {
						created = true;
					} else {
						created = f.mkdirs();
					}
					if (created) {
						code = "S_OK";
					} else {
						code = "FA_CREATED_FAILED";
					}
				} else {
					// An empty path reports S_OK without creating anything, since it names the
					// root itself.
					code = "S_OK";
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("code", code);
				strRet = jo.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}

	/**
	 * Passes the request to the bridge's processMap. S_OK is set only after the call.
	 */
	public JsonResponse onRequest_Map(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "FA_UNKNOWN";
			if (this.checkSession(reqJson)) {
				if (this.bridge != null) {
					ParamMap retMap = new ParamMap();
					this.bridge.processMap(reqJson, retMap);
					code = "S_OK";
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("code", code);
				strRet = jo.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}

	/**
	 * Reports the network type and a "webPath" value; this handler serves both /net/status/ and
	 * /network/check/.
	 */
	public JsonResponse onRequest_NetStatus(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "FA_UNKNOWN";
			int status = 0;
			String type = "Unknown";
			String webPath = "LOCAL";
			if (this.checkSession(reqJson)) {
				code = "S_OK";
				if (this.bridge != null) {
					ParamMap retMap = new ParamMap();
					// The bridge returns an integer network status and may put "webPath" into the
					// map. NetworkStateMonitor turns the integer into the "type" text.
					status = this.bridge.getNetworkType(retMap);
					webPath = (String) retMap.get("webPath");
					// A bridge that sets no webPath leaves the default "LOCAL".
					if (webPath == null) {
						webPath = "LOCAL";
					}
					type = NetworkStateMonitor.describeNetworkType(status);
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("type", type);
				jo.put("webPath", webPath);
				JSONObject result = new JSONObject();
				result.put("code", code);
				result.put("var", jo);
				strRet = result.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}

	/**
	 * Passes the request to the bridge's processOpenBrowser with a plain HashMap; the map is not
	 * read back.
	 */
	public JsonResponse onRequest_OpenBrowser(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "FA_UNKNOWN";
			if (this.checkSession(reqJson)) {
				code = "S_OK";
				if (this.bridge != null) {
					HashMap<String, Object> retMap = new HashMap<String, Object>();
					this.bridge.processOpenBrowser(reqJson, retMap);
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("code", code);
				strRet = jo.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}

	/**
	 * Passes the request to the bridge's processOpenUrl; only the session result decides the code.
	 */
	public JsonResponse onRequest_OpenUrl(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "FA_UNKNOWN";
			if (this.checkSession(reqJson)) {
				code = "S_OK";
				if (this.bridge != null) {
					HashMap<String, Object> retMap = new HashMap<String, Object>();
					this.bridge.processOpenUrl(reqJson, retMap);
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("code", code);
				strRet = jo.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}

	/**
	 * The code and the clipboard data both come from the bridge's map; "data" is nested under
	 * "var".
	 */
	public JsonResponse onRequest_Pasteboard(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "FA_UNKNOWN";
			String pasteData = "";
			if (this.checkSession(reqJson)) {
				if (this.bridge != null) {
					ParamMap retMap = new ParamMap();
					this.bridge.processPasteboard(reqJson, retMap);
					// If the bridge sets no code, the null value makes org.json drop the "code"
					// key from the reply.
					code = (String) retMap.get("code");
					pasteData = (String) retMap.get("data");
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("data", pasteData);
				JSONObject result = new JSONObject();
				result.put("code", code);
				result.put("var", jo);
				strRet = result.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}

	/**
	 * Passes the request to the bridge's processPlaySound and returns the code it sets, or
	 * FA_UNKNOWN when it sets none.
	 */
	public JsonResponse onRequest_PlaySound(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "FA_UNKNOWN";
			if (this.checkSession(reqJson)) {
				if (this.bridge != null) {
					ParamMap retMap = new ParamMap();
					this.bridge.processPlaySound(reqJson, retMap);
					code = (String) retMap.get("code");
					if (code == null) {
						code = "FA_UNKNOWN";
					}
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("code", code);
				strRet = jo.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}

	/**
	 * Starts a multipart file upload or cancels one. Upload tickets are kept in uploadRegistry
	 * under a random tag that is returned as taskId.
	 */
	public JsonResponse onRequest_PostForm(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "";
			String taskId = null;
			if (this.checkSession(reqJson)) {
				String action = "";
				try {
					// A missing action makes getString throw, leaving "", which matches neither
					// branch and gives FA_UNKNOWN_ACTION.
					action = reqJson.getString("action");
				} catch (Exception e) {
				}
				if ("upload".compareToIgnoreCase(action) == 0) {
					String upload_url = "";
					String upload_path = "";
					JSONObject forms = new JSONObject();
					// url, file, forms and fileFormName are all required; any one missing sets
					// forms to null and gives FA_INVALID_PARAMETER.
					try {
						upload_url = reqJson.getString("url");
						upload_path = reqJson.getString("file");
						forms = reqJson.getJSONObject("forms");
						// fileFormName is copied into the forms object, so it is sent along with
						// the other form fields.
						forms.put("fileFormName", reqJson.getString("fileFormName"));
					} catch (Exception e) {
						e.printStackTrace();
						forms = null;
					}
					// only files of the app's own folders: the web folders, and tmp for recordings and re-encoded photos
					if (forms == null) {
						code = "FA_INVALID_PARAMETER";
					} else if (!isWithinDir(FileUtils.getWebCacheDir().getPath(), upload_path) && !isWithinDir(FileUtils.getWebStorageDir().getPath(), upload_path)
							&& !isWithinDir(FileUtils.getTmpDir().getPath(), upload_path)) {
						code = "FA_INVALID_PATH";
					} else {
						FileUploader uploader = new FileUploader();
						KeyedTicket entry = new KeyedTicket(this.uploadRegistry);
						entry.uploader = uploader;
						entry.userData = reqJson;
						// 生成任务id并登记
						uploader.tag = UUID.randomUUID().toString().replace("-", "");
						// The ticket is added under the registry lock before start, so it already
						// exists when the upload begins.
						this.uploadRegistry.lock.lock();
						this.uploadRegistry.tickets.put(uploader.tag, entry);
						this.uploadRegistry.lock.unlock();
						taskId = uploader.tag;
						// The upload path is used as given. Unlike the file handlers it is not
						// joined to a root, which is why it was tested against the three folders
						// above.
						uploader.start(upload_url, forms, upload_path, new HttpResponseForwarder(this), uploader.tag);
						code = "S_OK";
					}
				} else if ("cancel".compareToIgnoreCase(action) == 0) {
					taskId = "";
					boolean removeFile = false;
					try {
						taskId = reqJson.getString("taskId");
						// getBoolean throws when removeFile is absent; taskId has already been
						// read by then, so cancel still proceeds with removeFile false.
						removeFile = reqJson.getBoolean("removeFile");
					} catch (Exception e) {
					}
					// take removes the ticket, so a second cancel for the same taskId reports
					// FA_TASK_NOTFOUND.
					Ticket ticket = this.uploadRegistry.take(taskId);
					if (removeFile) {
						// removeFile is only logged; no file is removed here.
						Log.d("onRequest_PostForm", "removeFile : " + removeFile);
					}
					if (ticket == null) {
						code = "FA_TASK_NOTFOUND";
					} else {
						ticket.uploader.cancel();
						code = "S_OK";
					}
				} else {
					code = "FA_UNKNOWN_ACTION";
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject result = new JSONObject();
				result.put("code", code);
				// "var" is a string holding JSON text, not a nested object. When no taskId was
				// set, such as for an unknown action, it holds the text "null".
				result.put("var", "{\"taskId\" : \"" + taskId + "\" }");
				strRet = result.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}

	/**
	 * Passes the request to the bridge's processQuickLogin. S_OK reports only that the session was
	 * accepted.
	 */
	public JsonResponse onRequest_QuickLogin(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "FA_UNKNOWN";
			if (this.checkSession(reqJson)) {
				code = "S_OK";
				if (this.bridge != null) {
					ParamMap retMap = new ParamMap();
					this.bridge.processQuickLogin(reqJson, retMap);
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("code", code);
				strRet = jo.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}

	/**
	 * Lists the entry names inside a folder below the chosen root; an empty path lists the root.
	 */
	public JsonResponse onRequest_ReadDir(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "FA_UNKNOWN";
			JSONArray arr = new JSONArray();
			if (this.checkSession(reqJson)) {
				String strPath = "";
				String strRoot = "";
				try {
					strPath = reqJson.getString("path");
					strRoot = reqJson.getString("rootType");
				} catch (Exception e) {
				}
				if (strPath == null) {
					strPath = "";
				}
				strPath = StringUtils.stripLeading(strPath, "/");
				strPath = StringUtils.stripTrailing(strPath, "/");
				if (StringUtils.isEmpty(strRoot)) {
					strRoot = "WEB";
				}
				String fullpath = "";
				if ("WEB".compareToIgnoreCase(strRoot) == 0) {
					fullpath = FileUtils.getWebCacheDir().getAbsolutePath();
				} else {
					fullpath = FileUtils.getWebStorageDir().getAbsolutePath();
				}
				String baseDir = fullpath;
				fullpath += (StringUtils.isEmpty(strPath)?"": "/") + strPath;
				File f = new File(fullpath);
				// f.list returns null when the path is not a directory or cannot be read. That
				// case and a path outside the root both give FA_INVALID_PATH.
				String[] child = isWithinDir(baseDir, fullpath) ? f.list() : null;
				if (child == null) {
					code = "FA_INVALID_PATH";
				} else {
					// Only bare names are returned, without paths or types, in whatever order
					// File.list gives them.
					for (String name : child) {
						try {
							arr.put(name);
						} catch (Exception e) {
						}
					}
					code = "S_OK";
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("code", code);
				jo.put("var", arr);
				strRet = jo.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}

	/**
	 * Starts an HTTP request with no destination file, or cancels one. It shares downloadManager
	 * with onRequest_Download, so either route can cancel the other's tasks.
	 */
	public JsonResponse onRequest_Request(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "FA_UNKNOWN";
			JSONObject retJson = new JSONObject();
			String action = reqJson.optString("action");
			if (action == null) {
				action = "";
			}
			if (this.checkSession(reqJson)) {
				if (action.compareToIgnoreCase("cancel") == 0) {
					// cancel
					String taskId = reqJson.optString("taskId");
					if (taskId == null) {
						taskId = "";
					}
					Task task = this.downloadManager.removeTask(taskId);
					if (task == null || task.downloader == null) {
						code = "S_OK";
					} else {
						task.downloader.finalize();
						code = "S_OK";
					}
				} else {
					// 其他为正常
					String download_url = reqJson.optString("url");
					if (StringUtils.isEmpty(download_url)){
						code = "FA_INVALID_PARAMETER";
					} else {
						HttpFileDownloader downloader = new HttpFileDownloader();
						this.downloadManager.createTask(downloader, reqJson);
						// A null destination path and a ResponseForwarder distinguish this from a
						// file download; the tag is again used as the returned taskId.
						downloader.start(download_url, reqJson, null, new ResponseForwarder(this), downloader.tag);
						code = "S_OK";
						try {
							retJson.put("taskId", downloader.tag);
						} catch (Exception e) {
						}
					}
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("code", code);
				jo.put("var", retJson);
				strRet = jo.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}

	/**
	 * Passes the request to the bridge's processSavePhoto; the reply does not show whether saving
	 * worked.
	 */
	public JsonResponse onRequest_SavePhoto(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "FA_UNKNOWN";
			if (this.checkSession(reqJson)) {
				code = "S_OK";
				if (this.bridge != null) {
					ParamMap retMap = new ParamMap();
					this.bridge.processSavePhoto(reqJson, retMap);
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("code", code);
				strRet = jo.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}

	/**
	 * Stores a string setting in KvStore under the trimmed key. "reason" carries "Unknown" or the
	 * message from a failed field read.
	 */
	public JsonResponse onRequest_SaveSetting(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String strError = "Unknown";
			String code = "FA_UNKNOWN";
			if (this.checkSession(reqJson)) {
				String value = "";
				String key = "";
				try {
					// If value is absent, key is still read and value stays "", so an empty value
					// is stored and the reply is S_OK with a non-empty reason.
					key = reqJson.getString("key");
					value = reqJson.getString("value");
				} catch (Exception e) {
					strError = e.getMessage();
				}
				key = StringUtils.stripLeading(key, "/");
				key = StringUtils.stripTrailing(key, "/");
				// An empty key leaves the code at FA_UNKNOWN without writing anything.
				if (key != null && key.length() > 0) {
					// putBytes answers true when the write failed
					boolean ok = !KvStore.putBytes(key, value==null?null:value.getBytes());
					if (ok) {
						code = "S_OK";
					} else {
						code = "FA_UNKNOWN";
					}
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("code", code);
				jo.put("reason", strError);
				strRet = jo.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}

	/**
	 * Passes the request to the bridge's processScanQrcode. The scan result is not part of this
	 * reply.
	 */
	public JsonResponse onRequest_ScanQrcode(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "FA_UNKNOWN";
			if (this.checkSession(reqJson)) {
				code = "S_OK";
				if (this.bridge != null) {
					HashMap<String, Object> retMap = new HashMap<String, Object>();
					this.bridge.processScanQrcode(reqJson, retMap);
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("code", code);
				strRet = jo.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}
	/**
	 * Passes the request to the bridge's processSelectPhoto; the chosen photo is not part of this
	 * reply.
	 */
	public JsonResponse onRequest_SelectPhoto(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "FA_UNKNOWN";
			if (this.checkSession(reqJson)) {
				code = "S_OK";
				if (this.bridge != null) {
					HashMap<String, Object> retMap = new HashMap<String, Object>();
					this.bridge.processSelectPhoto(reqJson, retMap);
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("code", code);
				strRet = jo.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}

	/**
	 * 请求状态栏颜色处理，请参考具体文档。
	 */
	public JsonResponse onRequest_SetStatusbarColor(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "S_OK";
			if (this.checkSession(reqJson)) {
				code = "S_OK";
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("code", code);
				strRet = jo.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}

	/**
	 * Passes the request to the bridge's processShare. The reply reflects the session check, not
	 * the share outcome.
	 */
	public JsonResponse onRequest_Share(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "FA_UNKNOWN";
			if (this.checkSession(reqJson)) {
				code = "S_OK";
				if (this.bridge != null) {
					ParamMap retMap = new ParamMap();
					this.bridge.processShare(reqJson, retMap);
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("code", code);
				strRet = jo.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}

	/**
	 * Passes the request to the bridge's processVibrate. S_OK is set after the call returns.
	 */
	public JsonResponse onRequest_Vibrate(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "FA_UNKNOWN";
			if (this.checkSession(reqJson)) {
				if (this.bridge != null) {
					ParamMap retMap = new ParamMap();
					this.bridge.processVibrate(reqJson, retMap);
					code = "S_OK";
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("code", code);
				strRet = jo.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}

	/**
	 * Asks the bridge to create a web text view and returns the code and taskId it sets. Missing
	 * values become FA_UNKNOWN and "".
	 */
	public JsonResponse onRequest_WebTextViewCreate(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "FA_UNKNOWN";
			String taskId = "";
			if (this.checkSession(reqJson)) {
				if (this.bridge != null) {
					ParamMap retMap = new ParamMap();
					this.bridge.processWebTextViewCreate(reqJson, retMap);
					code = (String) retMap.get("code");
					taskId = (String) retMap.get("taskId");
					if (code == null) {
						code = "FA_UNKNOWN";
					}
					if (taskId == null) {
						taskId = "";
					}
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				// The taskId is nested under "var", as in onRequest_AudioMsg, so callers read both
				// replies the same way.
				jo.put("taskId", taskId);
				JSONObject result = new JSONObject();
				result.put("code", code);
				result.put("var", jo);
				strRet = result.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}

	/**
	 * Asks the bridge to destroy a web text view and returns the code it sets, or FA_UNKNOWN when
	 * it sets none.
	 */
	public JsonResponse onRequest_WebTextViewDestroy(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "FA_UNKNOWN";
			if (this.checkSession(reqJson)) {
				if (this.bridge != null) {
					ParamMap retMap = new ParamMap();
					this.bridge.processWebTextViewDestroy(reqJson, retMap);
					code = (String) retMap.get("code");
					if (code == null) {
						code = "FA_UNKNOWN";
					}
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("code", code);
				strRet = jo.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}

	/**
	 * Asks the bridge to start editing a web text view, logs the resulting code and returns it.
	 */
	public JsonResponse onRequest_WebTextViewEdit(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "FA_UNKNOWN";
			if (this.checkSession(reqJson)) {
				if (this.bridge != null) {
					ParamMap retMap = new ParamMap();
					this.bridge.processWebTextViewEdit(reqJson, retMap);
					code = (String) retMap.get("code");
					if (code == null) {
						code = "FA_UNKNOWN";
					}
					log("onRequest_WebTextViewEdit | code = " + code);
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				JSONObject jo = new JSONObject();
				jo.put("code", code);
				strRet = jo.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}

	/**
	 * Asks the bridge for web text view properties. The JSONObject it puts under "result" becomes
	 * "var", or an empty object when absent.
	 */
	public JsonResponse onRequest_WebTextViewProperty(JsonRequest req) {
		JSONObject reqJson = null;
		JsonResponse ret = null;
		try {
			reqJson = new JSONObject(req.getBody());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (reqJson == null) {
			ret = emptyJsonResponse();
		} else {
			String code = "FA_UNKNOWN";
			JSONObject result = null;
			if (this.checkSession(reqJson)) {
				if (this.bridge != null) {
					ParamMap retMap = new ParamMap();
					this.bridge.processWebTextViewProperty(reqJson, retMap);
					// The map value is cast to JSONObject, so the bridge must store that type
					// under "result".
					result = (JSONObject) retMap.get("result");
					code = (String) retMap.get("code");
					if (code == null) {
						code = "FA_UNKNOWN";
					}
					log("onRequest_WebTextViewProperty | code = " + code);
				}
			} else {
				code = "FA_INVALID_APPSESSIONKEY";
			}
			String strRet = "{ \"code\" : \"FA_UNKNOWN\" }";
			try {
				if (result == null) {
					result = new JSONObject();
				}
				JSONObject jo = new JSONObject();
				jo.put("code", code);
				jo.put("var", result);
				strRet = jo.toString();
			} catch(Exception e) {
			}
			ret = new JsonResponse(strRet);
		}
		return ret;
	}
	
	/**
	 * Upload tickets keyed by uploader tag. Writers in this class hold its lock while adding, and
	 * cancel removes a ticket through take.
	 */
	RequestRegistry uploadRegistry = new RequestRegistry();
	/**
	 * Must be set after construction for onRequest_GetLocalInfo. While it is null, that handler
	 * returns only the "name" field, because the later lookups throw inside the caught block.
	 */
	public Context context = null;
	/**
	 * Download and request tasks share this manager, which is why both cancel paths search the
	 * same tasks.
	 */
	TaskManager downloadManager = new TaskManager();
}
