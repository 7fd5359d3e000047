package cn.bmob.v3.datatype;

/**
 * 云端文件：文件名、所在分组和访问地址
 * @ClassName: BmobFile
 */
public class BmobFile {

	private String filename;
	private String group;
	private String url;

	public BmobFile(String filename, String group, String url) {
		this.filename = filename;
		this.group = group;
		this.url = url;
	}
}
