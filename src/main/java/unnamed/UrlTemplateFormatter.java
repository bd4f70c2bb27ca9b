package unnamed;

import com.alsara.core.util.StringReplacer;

import java.net.URLEncoder;

public final class UrlTemplateFormatter extends FlagState {
	private String template = "";
	private String encoding = "UTF-8";

	/**
	 * 返回 URL 模板
	 */
	public final String getTemplate() {
		return this.template;
	}

	/**
	 * 设置 URL 模板
	 */
	public final void setTemplate(String template) {
		this.template = template;
	}

	/**
	 * 返回编码字符集
	 */
	public final String getEncoding() {
		return this.encoding;
	}

	/**
	 * 设置 URL 编码字符集
	 */
	public final void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * 根据指定的值生成 URL 地址。
	 * 目前支持下面四个替换符，%action%、%username%、%destusername% 和 %friendgroup%。
	 *
	 * @param action 动作码
	 * @param username 用户名
	 * @param destUsername 目标用户名
	 * @param friendgroup 好友群名
	 * @return 返回 URL 地址
	 */
	public final String fillTemplate(int action, String username,
			String destUsername, String friendgroup) {
		String url = this.template;
		try {
			String e = this.encoding;
			// Values are URL-encoded first, so "a b" becomes "a+b". If encoding throws, for
			// example on a null value or an unknown charset, the template is returned unchanged.
			username = URLEncoder.encode(username, e);
			destUsername = URLEncoder.encode(destUsername, e);
			friendgroup = URLEncoder.encode(friendgroup, e);
			// Only the first occurrence of each placeholder is replaced. The action code is not
			// encoded.
			url = StringReplacer.replaceFirst("%action%", String.valueOf(action), url);
			url = StringReplacer.replaceFirst("%username%", username, url);
			url = StringReplacer.replaceFirst("%destusername%", destUsername, url);
			url = StringReplacer.replaceFirst("%friendgroup%", friendgroup, url);
		} catch (Exception e) {
		}
		return url;
	}
}
