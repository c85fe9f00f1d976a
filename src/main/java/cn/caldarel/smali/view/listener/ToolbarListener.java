/*
 * Dispatches each toolbar button, by its label text, to one action. The actions are ad filtering,
 * opening helper windows, deleting all results, launching JD-GUI, refreshing the Hello smali file,
 * rebuilding the APK with inserted log or call-stack code and signing it, automatic behaviour
 * analysis, and apktool decoding. Slow steps run on new threads and report progress by writing
 * into the shared text area. Filtering and automatic analysis keep their output in result files,
 * and a later click shows the file that already exists instead of recomputing it. writeFile groups
 * suspicious call chains under action titles.
 */
package cn.caldarel.smali.view.listener;

import cn.caldarel.smali.main.AppSetting;
import cn.caldarel.smali.model.Action;
import cn.caldarel.smali.model.ApkInfo;
import cn.caldarel.smali.model.Node;
import cn.caldarel.smali.model.Smali;
import cn.caldarel.smali.util.ActionUtil;
import cn.caldarel.smali.util.CompileUtil;
import cn.caldarel.smali.util.FileUtil;
import cn.caldarel.smali.util.FilterUtil;
import cn.caldarel.smali.util.FrameUtil;
import cn.caldarel.smali.util.HelloFileUtil;
import cn.caldarel.smali.util.InsertLogUtil;
import cn.caldarel.smali.util.InsertStackUtil;
import cn.caldarel.smali.util.NodeUtil;
import cn.caldarel.smali.util.SmaliUtil;
import cn.caldarel.smali.view.KnowledgeFrame;
import cn.caldarel.smali.view.SmaliTranslateFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ToolbarListener implements ActionListener {
	private JList jlist_left;
	private JTextArea showPane;
	/**
	 * Sample list shared with the caller; the delete-all branch empties it before the result
	 * folder is removed.
	 */
	private List<ApkInfo> data;

	public ToolbarListener(JList jlist_left, JTextArea showPane,
			List<ApkInfo> data) {
		this.jlist_left = jlist_left;
		this.showPane = showPane;
		this.data = data;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The source is cast to JButton, so this listener must be attached only to buttons. The
		// label text is the only key for choosing a branch, so renaming a button leaves its click
		// with no effect.
		String mark = ((JButton) e.getSource()).getText();
		// This is null when nothing is selected. The branches that work on a sample then return
		// early, and the JD-GUI branch launches the tool with no file.
		final ApkInfo apkInfo = (ApkInfo) jlist_left.getSelectedValue();
		if (mark.equals("广告过滤")) {
			if (apkInfo == null) {
				return;
			}
			try {
				File adResultFile = new File(
						AppSetting.getResultDir_DataDir_FilterResultTxt(apkInfo
								.getFileName()));
				// The filter result file serves as a cache: filtering runs only when the file is
				// missing, and the display step reads the file in both cases.
				if (!adResultFile.exists()) {
					// 广告过滤
					FilterUtil.beginFilter(
							AppSetting
									.getResultDir_DataDir_FirstScanResultTxt(apkInfo
											.getFileName()),
							AppSetting.IniDir_FilterXml,
							adResultFile.getAbsolutePath());
				}

				// 把文件内容显示到文本域
				FrameUtil.refreshJTextArea(showPane, adResultFile, false);
			} catch (ParserConfigurationException e1) {
				e1.printStackTrace();
			} catch (SAXException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

		} else if (mark.equals("病毒行为笔记")) {
			KnowledgeFrame kf = new KnowledgeFrame();
			kf.setVisible(true);
		} else if (mark.equals("smali翻译")) {
			SmaliTranslateFrame translate = new SmaliTranslateFrame();
			translate.setVisible(true);
		} else if (mark.equals("删除全部")) {
			// The list and pane are cleared on the event thread first. The folder deletion then
			// runs in the background and refreshes the left list when it is done.
			data.clear();
			showPane.setText("");

			// 耗时操作
			new Thread(new Runnable() {
				@Override
				public void run() {
					showPane.setText("正在删除...");
					FileUtil.deleteFiles(AppSetting.getResultDir());
					showPane.append("\n删除完成...");
					FrameUtil.refreshJList(jlist_left);
				}
			}).start();
		} else if (mark.equals("打开JdGui")) {

			try {
				if (apkInfo != null) {
					CompileUtil.jdgui(apkInfo.getFileName());
				} else {
					Runtime.getRuntime().exec(new String[] { AppSetting.ToolDir_Jdgui });
				}
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

		} else if (mark.equals("更新Hello.smali")) {

			// 耗时操作
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						showPane.setText("正在更新...");
						HelloFileUtil.refreshHelloFile();
						showPane.append("\n更新完成...");
					} catch (IOException e1) {
						e1.printStackTrace();
						showPane.setText(e1.getMessage());
					} catch (InterruptedException e1) {
						e1.printStackTrace();
						showPane.setText(e1.getMessage());
					}
				}
			}).start();

		} else if (mark.equals("打包-日志")) {
			if (apkInfo == null) {
				return;
			}

			// The steps run in strict order, each using the previous step's output: decode into
			// the log folder, insert logging code into its smali tree, rebuild into dist, sign
			// into dist/signed_<name>, then copy the result beside the input. An IOException or
			// InterruptedException stops the chain and replaces the progress text with its
			// message.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String dir;

						showPane.setText("\napktool解包...");
						dir = AppSetting
								.getResultDir_ApkToolLogDir(apkInfo
										.getFileName());
						CompileUtil.apkTool_R_Log(apkInfo);

						showPane.append("\n插入桩代码...");
						InsertLogUtil.insert(dir + "/smali");

						showPane.append("\n打包...");
						CompileUtil.apkTool_build(dir);

						showPane.append("\n签名...");
						CompileUtil.JarSigner(
								dir + "/dist/signed_"
										+ apkInfo.getFileName(),
								dir + "/dist/" + apkInfo.getFileName());
						// The signed APK is copied beside the input, for example /apks/a.apk
						// yields /apks/signed_a.apk.
						String copyPath = new File(apkInfo.getFilePath())
								.getParent()
								+ "/signed_" + apkInfo.getFileName();
						FileUtil.copyFile(
								new File(dir + "/dist/signed_"
										+ apkInfo.getFileName()),
								new File(copyPath));

						showPane.append("\n完成");

					} catch (InterruptedException e1) {
						e1.printStackTrace();
						showPane.setText(e1.getMessage());
					} catch (IOException e2) {
						e2.printStackTrace();
						showPane.setText(e2.getMessage());
					}
				}
			}).start();

		} else if (mark.equals("打包-调用栈")) {
			if (apkInfo == null) {
				return;
			}

			// Same sequence as the logging build, but it uses the call-stack folder and
			// InsertStackUtil's insertion.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String dir;

						showPane.setText("\napktool解包...");
						dir = AppSetting
								.getResultDir_ApkToolStackDir(apkInfo
										.getFileName());
						CompileUtil.apkTool_R_Stack(apkInfo);

						showPane.append("\n插入桩代码...");
						InsertStackUtil.insert(dir + "/smali");

						showPane.append("\n打包...");
						CompileUtil.apkTool_build(dir);

						showPane.append("\n签名...");
						CompileUtil.JarSigner(
								dir + "/dist/signed_"
										+ apkInfo.getFileName(),
								dir + "/dist/" + apkInfo.getFileName());
						String copyPath = new File(apkInfo.getFilePath())
								.getParent()
								+ "/signed_" + apkInfo.getFileName();
						FileUtil.copyFile(
								new File(dir + "/dist/signed_"
										+ apkInfo.getFileName()),
								new File(copyPath));

						showPane.append("\n完成");

					} catch (InterruptedException e1) {
						e1.printStackTrace();
						showPane.setText(e1.getMessage());
					} catch (IOException e2) {
						e2.printStackTrace();
						showPane.setText(e2.getMessage());
					}
				}
			}).start();

		} else if (mark.equals("自动分析")) {
			if (apkInfo == null) {
				return;
			}
			final File file = new File(
					AppSetting.getResultDir_DataDir_AutoAnalysisResultTxt(apkInfo
							.getFileName()));
			// A result file from an earlier run is shown directly, so deleting that file forces a
			// fresh analysis.
			if (file.exists()) {
				try {
					show(FileUtil.readFile(file));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// 获取行为
							final List<Action> actionList = ActionUtil
									.parseXml(new File(
											AppSetting.IniDir_ActionXml));

							showPane.setText("开始自动分析");

							// 找到一级行为
							List<Action> actions = new ArrayList<Action>();
							// Only level-1 actions seed the node search; the full list is still
							// passed to writeFile for grouping.
							for (Action action : actionList) {
								if (action.getLevel() == 1) {
									actions.add(action);
								}
							}
							String smaliPath = AppSetting.getResultDir_SmaliDir(apkInfo
									.getFileName());

							// 获取smali信息
							List<Smali> smalis = SmaliUtil
									.readSmali(apkInfo);
							List<Node> nodes = SmaliUtil.initAllNodes(new File(
									smaliPath), actions);
							// 搜索调用链
							List<LinkedList<String>> links = NodeUtil
									.searchAllNode(nodes, smalis);
							// 调用链转为字符串列表
							List<String> all = NodeUtil.links2List(links);
							// The raw chains go to a temporary file first; the grouped result file
							// is written only after every chain has been found.
							FileUtil.writeFile(
									new File(
											AppSetting.getResultDir_DataDir_AutoAnalysisResultTmpTxt(apkInfo
													.getFileName())), all);
							writeFile(all, actionList, file);
							show(FileUtil.readFile(file));
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		} else if (mark.equals("apktool")) {
			if (apkInfo == null) {
				return;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 这里使用文件目录来作为输出文件目录，但不能有空格，要换成_
					String[] cmd = { AppSetting.ToolDir_ApkTool,
							"d", "-f",
							apkInfo.getFilePath(),
							apkInfo.getFilePath()
									.replaceAll("\\.", "_").replaceAll(" ", "_") };
					// The last argument is the output folder: the APK path with dots and spaces
					// turned to underscores, so /apks/my app.apk decodes into /apks/my_app_apk.
					// Dots in directory names change as well, so /a.b/x.apk gives /a_b/x_apk.
					System.out.println(String.join(" ", cmd));
					try {
						// waitFor blocks only this background thread until apktool exits.
						Runtime.getRuntime().exec(cmd).waitFor();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * 把文件内容写到文本域
	 * 
	 * @param content
	 */
	public void show(List<String> content) {
		// Clears the pane and writes one line per entry; background threads call it as well.
		showPane.setText("");
		for (String line : content) {
			showPane.append(line + "\n");
		}
	}

	/**
	 * 把筛选结果写入文件
	 * 
	 * @param search_result
	 * @param actionList
	 * @param result_file
	 * @throws FileNotFoundException
	 */
	private void writeFile(List<String> search_result, List<Action> actionList,
			File result_file) throws FileNotFoundException {
		// Opening the writer creates or truncates the result file at once, so an existing result
		// is overwritten.
		PrintWriter pw = new PrintWriter(result_file);

		showPane.setText("可疑自启动行为:");
		pw.println("可疑自启动行为:");

		// actionList:总list配置

		Map<String, List<String>> map = new HashMap<String, List<String>>(); // 标记，被标记的字符串
		try {
			// 自启动相关API
			File file = new File(AppSetting.IniDir_BootApiIni);

			// A chain line is added to an action's group once for each listed boot API it contains
			// paired with each of that action's keys it contains. For example, a line holding two
			// listed APIs and one key of action A is added to A twice.
			List<String> list = FileUtil.readFile(file);
			for (String line : search_result) {
				for (String api : list) {
					if (line.indexOf(api) != -1) {
						for (Action action : actionList) {
							String title = action.getTitle();
							Set<String> nodes = action.getMap().keySet();
							for (String key : nodes) {
								if (line.indexOf(key) != -1) {
									List<String> values = map.get(title);
									if (values == null) { // 标题未添加
										values = new ArrayList<String>();
										map.put(title, values);
									}
									values.add(line);
								}
							}
						}
					}
				}
			}

			// Groups are numbered from 1 in HashMap iteration order, which need not follow the
			// order in which the titles were first found.
			int i = 1;
			Set<Entry<String, List<String>>> entry_set = map.entrySet();
			for (Entry<String, List<String>> entry : entry_set) {
				String key = entry.getKey();
				pw.println("\n可疑行为" + i + ": " + key);
				showPane.append("\n可疑行为" + i++ + ": " + key + "\n");

				List<String> values = entry.getValue();
				for (String line : values) {
					pw.println(line);
					showPane.append(line + "\n");
				}
			}
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
			// An unfinished result would be shown as a finished one on the next click.
			pw.close();
			result_file.delete();
		}
	}

}
