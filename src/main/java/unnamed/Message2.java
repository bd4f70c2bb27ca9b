/*
 * Holds a named message tree: a text value, attributes keyed by name, and an ordered list of child
 * messages, with XML-style alias methods. For sending, the tree is encoded once into a cached
 * buffer. The unzipped and zipped forms are each built lazily from a rewound duplicate of that
 * buffer and are cached as well. Public accessors hand out rewound duplicates, so readers never
 * move a cached buffer's position. Setters and child changes don't clear the caches; clone returns
 * a copy whose caches are empty.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.mina.common.IoBuffer;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

/**
 * {@link Message2} 為訊息物件，其主要用來表示傳遞暨接收的訊息格式。
 */
public class Message2 implements Cloneable {
	
	private final static Logger logger = Logger.getLogger(Message2.class);
	
	private String name = "";
	private String value = "";
	/**
	 * Keyed by attribute name, so addParam with a key already present replaces the earlier
	 * Attribute2.
	 */
	private HashMap params = new HashMap();
	private ArrayList children = new ArrayList();
	
	private IoBuffer encodedBuffer;
	private IoBuffer unzippedBuffer;
	private IoBuffer zippedBuffer;
	
	public Message2(String name){
		this.name = name;
	}
	
	/**
	 * 取得此訊息之名稱。
	 */
	public final String getName(){
		return name;
	}
	
	/**
	 * 設定此訊息之名稱。
	 * @param name 指定新訊息名稱
	 */
	public final void setName(String name){
		this.name = name;
	}
	
	/**
	 * 取得此訊息之值。
	 */
	public final String getValue(){
		return value;
	}
	
	/**
	 * 設定此訊息之值。
	 */
	public final void setValue(String value){
		this.value = value;
	}
	
	/**
	 * 透過複製的方式取得所有子元件。
	 */
	public final List getChildren(){
		// A shallow copy: adding to or removing from the returned list leaves this message alone,
		// but the child messages themselves are shared.
		return (ArrayList)this.children.clone();
	}
	
	/**
	 * 取得所有屬性。
	 */
	public final List getParams(){
		return new ArrayList(this.params.values());
	}
	
	/**
	 * 取得屬性。
	 */
	public final Attribute2 getParam(String key){
		return (Attribute2) this.params.get(key);
	}
	
	/**
	 * 移除屬性。
	 */
	public final Attribute2 removeParam(String key){
		return (Attribute2) this.params.remove(key);
	}
	
	/**
	 * 註冊屬性。
	 */
	public final Message2 addParam(String key,String value){
		Attribute2 param = new Attribute2(key,value);
		this.params.put(key,param);
		return this;
	}
	
	/** Same as getParam / addParam / getChild / getValue (the XmlElement names). */
	public final Attribute2 getAttribute(String key){ return getParam(key); }
	public final Message2 setAttribute(String key,String value){ return addParam(key,value); }
	public final Message2 findChild(String name){ return getChild(name); }
	public final String getText(){ return getValue(); }
	
	public final Message2 getChild(String name){
		// Walks a copy of the children and returns the first child whose name matches exactly, or
		// null if none does.
		Iterator iterator = getChildren().iterator();
		while(iterator.hasNext()){
			Message2 child = (Message2) iterator.next();
			if(child.name.equals(name)){
				return child;
			}
		}
		return null;
	}
	public final Message2 addChild(Message2 message){
		// A null child is ignored rather than stored.
		if(message != null){
			this.children.add(message);
		}
		return this;
	}
	public final Message2 addChildren(List messages){		
		Iterator iterator = messages.iterator();
		while(iterator.hasNext()){
			Message2 child = (Message2) iterator.next();			
			addChild(child);
		}
		return this;
	}
	public final List drainChildren(){
		// The copy is taken before clearing, so the caller gets the children that were here.
		List list = getChildren();
		children.clear();
		return list;
	}
	public final List copyChildren(){
		return getChildren();
	}
	public final boolean removeChild(Message2 message){
		boolean flag = false;
		Iterator iterator = children.iterator();
		while(iterator.hasNext()){
			Message2 child = (Message2) iterator.next();
			// Message2 declares no equals, so this matches by identity and removes only the first
			// occurrence.
			if(child.equals(message)){
				iterator.remove();
				flag = true;
				break;
			}			
		}
		return flag;
	}
	public final Message2 removeChildByName(String name){
		Message2 removedChild = null;	
		Iterator iterator = children.iterator();
		while(iterator.hasNext()){
			Message2 child = (Message2) iterator.next();
			// Removes only the first child with that name and returns it, or returns null when
			// none matched.
			if(child.name.equals(name)){
				iterator.remove();
				removedChild = child;
				break;
			}			
		}
		return removedChild;
	}
	
	/*------------------------------------------------------------------------------*/
	
	private IoBuffer getEncodedBuffer(){
		if(encodedBuffer == null){
			try{
				java.nio.ByteBuffer encoded = ConstantsHolder.CONSTANTS.getConfig().encode(this);
				// Keeps only the first limit() bytes of the backing array, so the cached buffer is
				// exactly the encoded length.
				byte[] data = java.util.Arrays.copyOf(encoded.array(), encoded.limit());
				encodedBuffer = IoBuffer.wrap(data);
			}catch (Exception e){
				// A failed encoding leaves the cache null, so callers see null and the next call
				// tries to encode again.
				encodedBuffer = null;
			}
		}
		return encodedBuffer;
	}
	
	/**
	 * 
	 * 取得對應到解壓縮格式的緩衝。
	 * 
	 * @return 
	 * 若訊息物件無法對應到指定格式，則回傳 <b>null</b> 值。
	 */
	private IoBuffer getUnzippedBuffer(){
		if(unzippedBuffer == null){
			try{
				unzippedBuffer = IoBuffer.wrap(ConfigStore.appendNul(getSourceBuffer().buf()));
			}catch (Exception e){
				unzippedBuffer = null;
			}
		}
		return unzippedBuffer;
	}
	
	/**
	 * 
	 * 取得對應到壓縮格式的緩衝。
	 * 
	 * @return 
	 * 若訊息物件無法對應到指定格式，則回傳 <b>null</b> 值。
	 */
	private IoBuffer getZippedBuffer(){
		if(zippedBuffer == null){
			try{
				zippedBuffer = IoBuffer.wrap(ConfigStore.frame(getSourceBuffer().buf()));
			}catch (Exception e){
				zippedBuffer = null;
			}
		}
		return zippedBuffer;
	}
	private IoBuffer getSourceBuffer(){
		IoBuffer newBuffer = null;
		try{
			IoBuffer origBuffer = getEncodedBuffer();
			if (origBuffer != null){
				// duplicate shares the content but has its own position and limit, and rewind
				// starts it at 0, so building derived buffers never shifts the cached encoding.
				newBuffer = origBuffer.duplicate().rewind();
			}
		}
		catch (Exception e){
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),"message duplicatie source buffer error: " + e,2));
		}
		return newBuffer;
	}
	
	/**
	 * 回傳壓縮格式緩衝的複本。
	 */
	public final IoBuffer duplicateZippedBuffer(){
		IoBuffer newBuffer = null;
		try{
			IoBuffer origBuffer = getZippedBuffer();
			if (origBuffer != null){
				newBuffer = origBuffer.duplicate().rewind();
			}
		}
		catch (Exception e){
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),"message duplicatie zip buffer error: " + e,2));
		}
		return newBuffer;		
	}
	
	/**
	 * 回傳解壓縮格式緩衝的複本。
	 */
	public final IoBuffer duplicateUnzippedBuffer(){
		IoBuffer newBuffer = null;
		try{
			IoBuffer origBuffer = getUnzippedBuffer();
			if (origBuffer != null){
				newBuffer = origBuffer.duplicate().rewind();
			}
		}
		catch (Exception e){
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),"message duplicatie unzip buffer error: " + e,2));
		}
		return newBuffer;
	}
	
	/*------------------------------------------------------------------------------*/
	
	/**
	 * 取得此訊息的複製物件。
	 */
	public final Message2 clone(){
		try{
			Message2 message = (Message2) super.clone();
			
			// HashMap and ArrayList clones are shallow: the copy can gain or lose params and
			// children on its own, but it shares the Attribute2 and child objects.
			message.params = (HashMap) this.params.clone();
			message.children = (ArrayList) this.children.clone();

			// Cleared so the copy encodes its own state instead of reusing this message's bytes.
			message.encodedBuffer = null;
			message.zippedBuffer = null;
			message.unzippedBuffer = null;
			
			return message;
		}
		catch (CloneNotSupportedException e){
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger),"message clone error: " + e,2));
			// Unreachable in practice, since Message2 implements Cloneable.
			throw new InternalError();
		}
	}
	
	/**
	 * 回傳訊息物件之可顯示字串。
	 */
	public String toString(){
		IoBuffer origBuffer = getEncodedBuffer();
		if (origBuffer == null){
			// Returned whenever encoding failed and the encoded buffer is null.
			return "uncorrect source message format or not the root message, please try to clone the message first";
		}
		return ConfigStore.decode(getSourceBuffer().buf());
	}

}
