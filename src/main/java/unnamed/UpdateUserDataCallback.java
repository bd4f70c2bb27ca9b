/*
 * Turns the response from a user data update URL into a result code on the ContextHolder state,
 * and on code 0 sets the context's status to 0.
 */
package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

/**
 * 解析使用者資料更新網址回傳之內容，並將其中的結果代碼寫入狀態物件。
 */
public final class UpdateUserDataCallback extends AuthUrlCallback {
	
	/**
	 * 僅使用 url 參數，其餘參數不使用。
	 */
	public UpdateUserDataCallback(Session2 session,String userid,String url,boolean tracked){
		super(null, url);
	}
	
	public final ConfigState processResponse(byte[] data,String url,String charset,ConfigState state){
		ContextHolder contextState = (ContextHolder) state;
		// Preset to 3, which remains when decoding yields no message; a parse failure sets 11, and
		// otherwise the value of r is stored.
		contextState.setCount(3);
		try{
			String xmlString = new String(data,charset);
			
			MessageDecoder cache = ServiceLocator.getInstance().getCache();
			// The body is decoded with the response charset, then re-encoded as UTF-8 for the
			// decoder.
			Message2 message = cache.decode(xmlString.getBytes("UTF-8"));
			if(message != null){
				int result = Integer.parseInt(message.getParam("r").getValue());
				contextState.setCount(result);
			}
		}
		catch (Exception e){
			contextState.setCount(11);
			
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),"Update user data callback parse response catched error: " + e + " -- " + url,2));
		}
		return state;
	}
	
	public final void onResult(ConfigState state,Exception cause){
		if (state.getCount() == 0){
			ContextHolder contextState = (ContextHolder)state;
			if (contextState.getContext() != null){
				contextState.getContext().setStatus(0);
			}
		}
	}

}
