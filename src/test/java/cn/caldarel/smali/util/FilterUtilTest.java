package cn.caldarel.smali.util;

import static org.junit.Assert.assertEquals;

import cn.caldarel.smali.main.AppSetting;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * The ad filter's rules: an ad switched off in filter.xml keeps its lines, each ad found is
 * listed once, and a report without ads gets no header.
 */
public class FilterUtilTest {

	@Test
	public void switchedOffAdsStayAndFoundAdsListOnce() throws Exception {
		File dir = Files.createTempDirectory("filter").toFile();
		File report = new File(dir, "r.txt");
		File result = new File(dir, "f.txt");
		Files.write(report.toPath(), Arrays.asList("a <<< Lcom/umeng/A;->b()V", "x", "c <<< Lcom/umeng/B;->d()V",
				"e <<< Lcom/qq/e/ads/C;->f()V"));
		FilterUtil.beginFilter(report.getPath(), AppSetting.IniDir_FilterXml, result.getPath());
		assertEquals(Arrays.asList("过滤掉的广告包有:", "Lcom/umeng ------- 友盟(https://www.umeng.com)", AppSetting.divideStr,
				"x", "e <<< Lcom/qq/e/ads/C;->f()V"), Files.readAllLines(result.toPath()));

		Files.write(report.toPath(), Arrays.asList("x"));
		FilterUtil.beginFilter(report.getPath(), AppSetting.IniDir_FilterXml, result.getPath());
		assertEquals(Arrays.asList("x"), Files.readAllLines(result.toPath()));
	}
}
