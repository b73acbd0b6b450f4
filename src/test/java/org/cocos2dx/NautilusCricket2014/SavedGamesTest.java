/*
 * Tests how AzureManager keeps saved games under the writable path: zipping save files for upload,
 * purging them, unzipping them back, copying the shared preferences file both ways, writing JSON
 * files and caching Facebook friends. file() and write() build paths under the writable path,
 * which ends in "/", so a name is appended directly. The tests share that folder.
 */
package org.cocos2dx.NautilusCricket2014;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class SavedGamesTest extends GameTestBase {
	private File file(String name) {
		return new File(AzureManager.getWritablePath() + name);
	}

	private void write(File file, String text) throws Exception {
		// Parent folders are made first so paths such as shared_prefs/Cocos2dxPrefsFile.xml can be
		// written.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	private String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void saveFilesZipForUploadAndUnzipBackAfterAPurge() throws Exception {
		// notes.txt is not a save file and must stay out of the zip and survive the purge.
		for (String name : new String[] { "levelSaveFile", "levelStatFile_2015", "RoadToRCPLSaveFile_2016", "notes.txt" }) {
			write(file(name), "data of " + name);
		}
		// The archive name is the given file name with "_temp" before its extension: "user42.dat"
		// gives "user42_temp.dat".
		AzureManager.uploadPersistentFilestoServer("", "user42.dat", "saves", 0, "cb");
		List<String> entries = new ArrayList<String>();
		try (ZipFile zip = new ZipFile(file("user42_temp.dat"))) {
			for (ZipEntry entry : Collections.list(zip.entries())) {
				entries.add(entry.getName());
			}
		}
		assertEquals(List.of("levelSaveFile", "levelStatFile_2015", "RoadToRCPLSaveFile_2016"), entries);

		AzureManager.purgeGameDataAtPersistentPath();
		assertFalse(file("levelSaveFile").exists() || file("levelStatFile_2015").exists() || file("RoadToRCPLSaveFile_2016").exists());
		assertTrue(file("notes.txt").exists());

		// Unzipping restores the files and removes the archive, so deleting it afterwards reports
		// false.
		assertTrue(AzureManager.unzip(AzureManager.getWritablePath(), "user42_temp.dat"));
		assertEquals("data of RoadToRCPLSaveFile_2016", read(file("RoadToRCPLSaveFile_2016")));
		assertFalse(file("user42_temp.dat").exists());
		assertFalse(AzureManager.deleteFile("user42_temp.dat"));
	}

	@Test
	public void unzipRefusesAnEntryOutsideTheFolder() throws Exception {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file("evil.zip")))) {
			zip.putNextEntry(new ZipEntry("good"));
			// An entry whose name climbs out of the folder must make unzip fail.
			zip.putNextEntry(new ZipEntry("../escaped"));
		}
		assertFalse(AzureManager.unzip(AzureManager.getWritablePath(), "evil.zip"));
		// The writable path is the files folder, so an escaped entry would land in its parent.
		assertFalse(new File(game.getFilesDir().getParentFile(), "escaped").exists());
		assertTrue(file("evil.zip").exists());
	}

	@Test
	public void sharedPrefsCopyToTheWritablePathAndBack() throws Exception {
		File live = new File(game.getApplicationInfo().dataDir, "shared_prefs/Cocos2dxPrefsFile.xml");
		AzureManager.copySharedPrefsFilesToWritablePath();
		// Without a live prefs file nothing is copied.
		assertFalse(file("Cocos2dxPrefsFile.xml").exists());

		write(live, "<map>coins=10</map>");
		AzureManager.copySharedPrefsFilesToWritablePath();
		assertEquals("<map>coins=10</map>", read(file("Cocos2dxPrefsFile.xml")));
		write(file("Cocos2dxPrefsFile.xml"), "<map>coins=99</map>");
		AzureManager.overWriteUserPersistentFiles();
		assertEquals("<map>coins=99</map>", read(live));
	}

	@Test
	public void writeToFileAndCacheFacebookFriends() throws Exception {
		AzureManager.writeToFile("plain.json", "", new JSONObject("{\"a\":1}"));
		assertEquals("{\"a\":1}", read(file("plain.json")));
		AzureManager.writeToFile("scores.json", "Scores", new JSONObject("{\"a\":1}"));
		// A non-empty key wraps the object: key "Scores" and {"a":1} give {Scores: [{"a":1}] }.
		assertEquals("{Scores: [{\"a\":1}] }", read(file("scores.json")));

		JSONArray friends = new JSONArray("[{\"id\":\"7\",\"name\":\"Ann Lee\",\"first_name\":\"Ann\",\"last_name\":\"Lee\","
				+ "\"email\":\"ann@example.com\",\"picture\":{\"data\":{\"url\":\"http://pic/7\"}}}]");
		AzureManager.cacheFacebookFriends(friends);
		// Cached friends have the picture URL lifted to the top and the email dropped.
		JSONObject cached = new JSONObject(read(file(AzureManager.FB_USER_FRIENDS_DATA_FILE))).getJSONArray("FriendsData").getJSONObject(0);
		assertEquals("http://pic/7", cached.getString("url"));
		assertEquals("Lee", cached.getString("last_name"));
		assertFalse(cached.has("email"));

		// With last_name missing the cache file must not be written.
		friends.getJSONObject(0).remove("last_name");
		file(AzureManager.FB_USER_FRIENDS_DATA_FILE).delete();
		AzureManager.cacheFacebookFriends(friends);
		assertFalse(file(AzureManager.FB_USER_FRIENDS_DATA_FILE).exists());
	}
}
