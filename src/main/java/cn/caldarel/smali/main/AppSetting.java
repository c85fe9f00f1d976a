/*
 * Computes the classpath root directory once, when the class loads, and builds fixed paths from it
 * for the knowledge folder, the ini files and the external tools, plus a result tree with one
 * folder per APK named through translate. Static fields are set in textual order, so Root is set
 * first and the result folder is created when the ResultDir fields at the bottom are set. The
 * per-file getters join those fields with a translated file name. Among them, only
 * getResultDir_DxDir and getResultDir_DataDir, and the DataDir file getters that call it, create
 * folders; the rest only build strings.
 */
package cn.caldarel.smali.main;

import cn.caldarel.smali.view.MainFrame;

import java.io.File;
import java.net.URLDecoder;

/**
 * Holds every path the tool reads or writes. All paths are joined with "/", which Java takes on
 * Windows as well as on Linux.
 */
public class AppSetting {
	/**
	 * Because main belongs to this class, every static field, including the created result folder,
	 * is set before the window is built.
	 */
	public static void main(String[] args) {
		new MainFrame().setVisible(true);
	}
	
	/**
	 * Static fields are set in textual order, so Root must stay above every field that reads it.
	 * If it were moved below, those fields would see null and build paths like "null/knowledge".
	 */
	public static final String Root=getRealPath();
	
	/**
	 * 知识库路径
	 */
	public static final String KnowledgeDir          =Root+"/knowledge";
	
	/**
	 * 配置文件目录
	 */
	public static final String IniDir                =Root+"/ini";
	
	/**
	 * API设置INI文件
	 */
	public static final String IniDir_ActionXml               =IniDir+"/action.xml";
	
	/**
	 * 过略APIINI文件
	 */
	public static final String IniDir_FilterXml               =IniDir+"/filter.xml";
	
	/**
	 * PERMISSION INI文件
	 */
	public static final String IniDir_PermissionsIni          =IniDir+"/permissions.ini";
	
	/**
	 * API的INI文件
	 */
	public static final String IniDir_ApiIni                  =IniDir+"/api.ini";
	
	
	//api栈的设置文件
	public static final String IniDir_ApiStackIni			  =IniDir+"/api_stack.ini";
	
	/**
	 * 生成apk签名的INI文件
	 */
	public static final String IniDir_SighIni                 =IniDir+"/sign.ini";
	
	/**
	 * Hello.smali文件
	 */
	public static final String IniDir_HelloSmali            =IniDir+"/Hello.smali";
	
	/**
	 * replace.ini配置文件
	 */
	public static final String IniDir_ReplaceIni            =IniDir+"/replace.ini";
	
	/**
	 * 用来检测开机启动的广播的配置文件
	 */
	public static final String IniDir_BootApiIni            =IniDir+"/boot_api.ini";
	
	/**
	 * 工具目录
	 */
	public static final String ToolDir                =Root+"/tools";
	
	/**
	 * apktool的目录
	 */
	public static final String ToolDir_ApkTool        =ToolDir+"/apktool/apktool.bat";
	
	/**
	 * dex2jar的目录
	 */
	public static final String ToolDir_Dex2jar        =ToolDir+"/dex2jar/dex2jar.bat";
	
	/**
	 * jdgui的目录
	 */
	public static final String ToolDir_Jdgui          =ToolDir+"/jdgui/jd-gui.exe";
	
	/**
	 * baksmali的目录
	 */
	public static final String ToolDir_Baksmali       =ToolDir+"/baksmali/baksmali.jar";
	
	/**
	 * 反编译manifest的目录
	 */
	public static final String ToolDir_AXMLPrinter2   =ToolDir+"/manifest/AXMLPrinter2.jar";
	
	/**
	 * dx的目录
	 */
	public static final String ToolDir_Dx             =ToolDir+"/dx/dx.jar";
	
	/**
	 * 结果输出的目录
	 */
	public static String getResultDir_ApkToolLogDir(String fileName){
		// Example: "My App.apk" gives Root/result/apktool_log/My_App_apk; this getter builds the
		// string but does not create the folder.
		return ResultDir_ApkToolLogDir+"/"+translate(fileName);
	}
	
	/**
	 * 结果输出的目录
	 */
	public static String getResultDir_ApkToolStackDir(String fileName){
		return ResultDir_ApkToolStackDir+"/"+translate(fileName);
	}
	/**
	 * Builds the per-APK folder under result/values without creating it; the next two getters add
	 * fixed res/values file names to the same folder.
	 */
	public static String getResultDir_ValuesResult(String fileName){
		return ResultDir_ValuesResult+"/"+translate(fileName);
	}
	public static String getResultDir_ValuesResult_StringsXml(String fileName){
		return ResultDir_ValuesResult+"/"+translate(fileName)+"/res/values/strings.xml";
	}
	public static String getResultDir_ValuesResult_PublicXml(String fileName){
		return ResultDir_ValuesResult+"/"+translate(fileName)+"/res/values/public.xml";
	}
	
	/**
	 * Replaces each dot and each space with an underscore, so "my app.v2.apk" becomes
	 * "my_app_v2_apk"; the dot is escaped because a bare dot in a regex matches every character.
	 * The output has no dots or spaces, so translating twice gives the same name. A null name
	 * throws NullPointerException.
	 */
	public static String translate(String fileName){
		return fileName.replaceAll("\\.","_").replaceAll(" ", "_");
	}
	public static String getResultDir_SmaliDir(String fileName){
		return ResultDir_SmaliDir+"/"+translate(fileName);
	}
	public static String getResultDir_UnzipDir(String fileName){
		return ResultDir_UnzipDir+"/"+translate(fileName);
	}
	/**
	 * The unzip getters only join strings and never touch the disk, so the files they name may not
	 * exist yet.
	 */
	public static String getResultDir_UnzipDir_ClassesDex(String fileName){
		return ResultDir_UnzipDir+"/"+translate(fileName)+"/classes.dex";
	}
	public static String getResultDir_UnzipDir_ClassesDex2Jar(String fileName){
		return ResultDir_UnzipDir+"/"+translate(fileName)+"/classes_dex2jar.jar";
	}
	public static String getResultDir_UnzipDir_AndroidManifestXml(String fileName){
		return ResultDir_UnzipDir+"/"+translate(fileName)+"/AndroidManifest.xml";
	}
	public static String getResultDir_UnzipDir_METAINF(String fileName){
		return ResultDir_UnzipDir+"/"+translate(fileName)+"/META-INF";
	}
	public static String getResultDir_UnzipDir_Assets(String fileName){
		return ResultDir_UnzipDir+"/"+translate(fileName)+"/assets";
	}
	public static String getResultDir_UnzipDir_Lib(String fileName){
		return ResultDir_UnzipDir+"/"+translate(fileName)+"/lib";
	}
	
	public static String getResultDir_UnzipDir_Raw(String fileName){
		return ResultDir_UnzipDir+"/"+translate(fileName)+"/res/raw";
	}
	
	public static String getResultDir_DxDir(String fileName){
		// Uses Root directly rather than a ResultDir field, giving Root/result/dx/<translated
		// name>.
		File dir = new File(Root+"/result/dx/" +translate(fileName));
		// mkdirs also creates missing parents such as result/dx. Its return value is ignored, so
		// the absolute path is returned whether or not the folder was made.
		if(!dir.exists()) dir.mkdirs();
		return dir.getAbsolutePath();
	}
	
	public static String getResultDir_DataDir(String fileName){
		// Same create-then-return pattern as getResultDir_DxDir, under result/data.
		File file=new File(ResultDir_DataDir+"/"+translate(fileName));
		if(!file.exists()) file.mkdirs();
		return file.getAbsolutePath();
	}
	public static String getResultDir_DataDir_AutoAnalysisResultTxt(String fileName){
		// The name is translated here and again inside getResultDir_DataDir, which gives the same
		// result because translate is idempotent. Calling any DataDir file getter creates the data
		// folder, but not the file.
		return getResultDir_DataDir(translate(fileName))+"/AutoAnalysisResult.txt";
	}
	public static String getResultDir_DataDir_AutoAnalysisResultTmpTxt(String fileName){
		return getResultDir_DataDir(translate(fileName))+"/AutoAnalysisResultTmp.txt";
	}
	public static String getResultDir_DataDir_SmaliObjDat(String fileName){
		return getResultDir_DataDir(translate(fileName))+"/SmaliObj.dat";
	}
	public static String getResultDir_DataDir_CertInfoTxt(String fileName){
		return getResultDir_DataDir(translate(fileName))+"/CertInfo.txt";
	}
	public static String getResultDir_DataDir_AndroidManifestXml(String fileName){
		return getResultDir_DataDir(translate(fileName))+"/AndroidManifest.xml";
	}
	public static String getResultDir_DataDir_FirstScanResultTxt(String fileName){
		return getResultDir_DataDir(translate(fileName))+"/FirstScanResult.txt";
	}
	public static String getResultDir_DataDir_FilterResultTxt(String fileName){
		return getResultDir_DataDir(translate(fileName))+"/Filter_result.txt";
	}
	public static String getResultDir_DataDir_NewStringXml(String fileName){
		return getResultDir_DataDir(translate(fileName))+"/New_strings.xml";
	}
	public static String getResultDir_DataDir_HttpStringTxt(String fileName) {
		return getResultDir_DataDir(translate(fileName))+"/HttpStrings.txt";
	}
	public static String getResultDir_DataDir_AllStringXml(String fileName) {
		return getResultDir_DataDir(translate(fileName))+"/AllStrings.txt";
	}
	
	/**
	 * Gets the classpath root as a URL path. Percent escapes such as %20 are decoded back into
	 * characters; a plus sign stays a plus sign.
	 */
	public static String getRealPath() {
		// getResource("") gives the URL of the directory classpath root, and getFile keeps percent
		// escapes such as %20.
		String path=AppSetting.class.getClassLoader().getResource("").getFile();
		File f = new File(path);
        // getAbsolutePath turns the URL path into an absolute path in platform form before it is
        // decoded.
        path= f.getAbsolutePath();
        try {
			//解决中文目录乱码问题
        	path=URLDecoder.decode(path.replace("+", "%2B"), "utf-8");
		} catch (Exception e) {
			// If decoding fails, the path is returned still escaped, and Root and every path built
			// from it keep those escapes.
			e.printStackTrace();
		}
        return path;
	}
	
	public static String getResultDir(){
		// mkdir makes only the last level, so it depends on Root already existing. The same string
		// is returned whether or not creation succeeded.
		File tmp=new File(Root+"/result");
		if(!tmp.exists()){
			tmp.mkdir();
		}
		return Root+"/result";
	}
	
	/**
	 * Each of these fields calls getResultDir, so the result folder is created while the class
	 * loads; the subfolders themselves are not created here.
	 */
	public static final String ResultDir_UnzipDir        =getResultDir()+"/unzip";
	
	public static final String ResultDir_ValuesResult    =getResultDir()+"/values";
	
	public static final String ResultDir_DataDir         =getResultDir()+"/data";
	
	public static final String ResultDir_SmaliDir        =getResultDir()+"/smali";
	
	public static final String ResultDir_ApkToolDir      =getResultDir()+"/apktool";
	
	public static final String ResultDir_ApkToolLogDir   =getResultDir()+"/apktool_log";
	
	public static final String ResultDir_ApkToolStackDir =getResultDir()+"/apktool_stack";
	
	
	
	/**
	 * A fixed run of dashes kept as one shared constant.
	 */
	public static final String divideStr ="-----------------------------------------------------------------------------------------------------------------------------------------------";
	
}
