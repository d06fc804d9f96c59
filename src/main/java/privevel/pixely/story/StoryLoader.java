/*
 * Keeps an index of stories as a JSON array of story file paths, and turns each story file into a
 * StoryHolder built from its JSON. The constructor and readList read the index and build one
 * StoryHolder per listed path, and each holder reads and parses its own file. saveList writes the
 * current storyHolders paths back to the index, and StoryHolder.save writes the story's own file
 * first and then rewrites the index. The Entry subclasses Image and Text hold the story body, and
 * writeEntry and load turn them into and from JSON.
 */
package privevel.pixely.story;

import android.content.Context;
import android.util.JsonWriter;

import privevel.pixely.ImageDirectory;
import privevel.pixely.utils.IO;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryLoader {
	/**
	 * Highest size level that getSize maps; levels run from 1 to MAX_SIZE.
	 */
	public static final int MAX_SIZE = 5;
	/**
	 * Default text level: load uses it when "size" is absent, and writeEntry omits "size" when a
	 * Text has this value, so defaults round-trip without being stored.
	 */
	private static final int NORMAL_SIZE = 3;

	private final IO io;
	private final String fileName;
	public final ArrayList<StoryHolder> storyHolders = new ArrayList<>();

	public StoryLoader(Context c, String filename) {
		io = new IO(c);
		fileName = filename;

		// With no index file yet, saveList writes an empty JSON array, because storyHolders is
		// still empty, so later reads find a valid file.
		if (io.exist(fileName)) {
			readList(io.read(fileName));
		} else {
			saveList();
		}
	}

	/**
	 * Maps a size level to a text size, for example 3 gives 20 and 5 gives 40; any level outside 1
	 * to 5, including 0, returns 0.
	 */
	public static float getSize(int size) {
		float text = 0;
		switch (size) {
		case 1:
			text = 15;
			break;
		case 2:
			text = 18;
			break;
		case 3:
			text = 20;
			break;
		case 4:
			text = 30;
			break;
		case 5:
			text = 40;
			break;
		}
		return text;
	}

	public void readList() {
		if (io.exist(fileName)) {
			readList(io.read(fileName));
		}
	}

	/**
	 * Clears the list first, so a reload replaces rather than appends. If the JSON is malformed
	 * part way, the holders built before the exception stay in the list.
	 */
	private void readList(String storyList) {
		storyHolders.clear();
		try {
			JSONArray stories = new JSONArray(storyList);
			for (int i = 0; i < stories.length(); i++) {
				String pathToStory = stories.getString(i);
				StoryHolder storyHolder = new StoryHolder(pathToStory);
				storyHolders.add(storyHolder);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the JSON in a StringWriter. The flush before toString pushes buffered output into the
	 * writer so the written text is complete.
	 */
	public void saveList() {
		Writer writer = new StringWriter();
		JsonWriter jsonWriter = new JsonWriter(writer);

		try {
			jsonWriter.beginArray();
			for (StoryHolder storyHolder : storyHolders) {
				jsonWriter.value(storyHolder.path);
			}
			jsonWriter.endArray();
			jsonWriter.flush();
			io.write(fileName, writer.toString());
			jsonWriter.close();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The holder is not added to storyHolders here. The caller must add it before save() for
	 * saveList to record its path in the index.
	 */
	public StoryHolder newStory() {
		return new StoryHolder("story" + ImageDirectory.getDateTimeName() + ".data");
	}

	public class StoryHolder {
		public File hover;
		public String date;
		public String title;
		public String description;
		public ArrayList<Entry> entries;
		public final String path;

		public StoryHolder(String path) {
			this.path = path;
			load(io.read(path));
		}

		public void save() {
			String toWrite = write();
			io.write(path, toWrite);
			saveList();
		}

		/**
		 * Resets entries but not hover, so hover keeps whatever file it already held. A
		 * JSONException stops parsing, leaving the fields and entries read up to that point.
		 */
		public void load(String string) {
			entries = new ArrayList<>();

			try {
				JSONObject jsonObject = new JSONObject(string);
				JSONObject information = jsonObject.getJSONObject("information");
				title = information.getString("title");
				description = information.getString("description");
				date = information.getString("date");
				JSONArray jsonArray = jsonObject.getJSONArray("entries");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject entry = jsonArray.getJSONObject(i);
					String type = entry.getString("type");

					if (type.equals("image")) {
						String path = entry.getString("path");
						// A missing "cover" key counts as false, and the flag is passed as both
						// isCover and nonRemovable.
						boolean cover = entry.has("cover") && entry.getBoolean("cover");

						// hover takes the path of the first image entry in the file, whether or
						// not that image is marked as the cover.
						if (hover == null) {
							hover = new File(path);
						}
						entries.add(new Image(path, cover, cover));
					} else if (type.equals("text")) {
						String text = entry.getString("text");
						int size = NORMAL_SIZE;

						if (entry.has("size")) {
							size = entry.getInt("size");
						}
						entries.add(new Text(text, size));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Returns null if an IOException occurs, since json is set only after the whole object has
		 * been written.
		 */
		public String write() {
			String json = null;
			Writer writer = new StringWriter();
			JsonWriter jsonWriter = new JsonWriter(writer);

			try {
				jsonWriter.beginObject();
				jsonWriter.name("information");
				jsonWriter.beginObject();
				jsonWriter.name("title").value(title);
				jsonWriter.name("description").value(description);
				jsonWriter.name("date").value(date);
				jsonWriter.endObject();

				jsonWriter.name("entries");
				jsonWriter.beginArray();
				for (Entry entry : entries) {
					writeEntry(jsonWriter, entry);
				}
				jsonWriter.endArray();
				jsonWriter.endObject();
				jsonWriter.flush();
				json = writer.toString();
				jsonWriter.close();
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return json;
		}

		private void writeEntry(JsonWriter jsonWriter, Entry entry) throws IOException {
			jsonWriter.beginObject();
			if (entry instanceof Text) {
				jsonWriter.name("type").value("text");
				jsonWriter.name("text").value(((Text) entry).text);
				if (((Text) entry).size != NORMAL_SIZE) {
					jsonWriter.name("size").value(((Text) entry).size);
				}
			} else if (entry instanceof Image) {
				jsonWriter.name("type").value("image");
				jsonWriter.name("path").value(((Image) entry).path);
				// cover is written only when true, matching load's default of false when the key
				// is absent.
				if (((Image) entry).isCover) {
					jsonWriter.name("cover").value(((Image) entry).isCover);
				}
			}
			jsonWriter.endObject();
		}
	}

	public static class Entry {
		/**
		 * This flag is not stored by writeEntry; load gives it back to the cover.
		 */
		boolean nonRemovable;
	}

	public static class Image extends Entry {
		String path;
		String caption;
		boolean isCover;

		public Image(String path) {
			this.path = path;
		}

		public Image(String path, boolean isCover) {
			this.path = path;
			this.isCover = isCover;
		}

		public Image(String path, boolean isCover, boolean nonRemovable) {
			this.path = path;
			this.isCover = isCover;
			this.nonRemovable = nonRemovable;
		}
	}

	public static class Text extends Entry {
		String text;
		int size;

		public Text(String text) {
			this.text = text;
			this.size = NORMAL_SIZE;
		}

		public Text(String text, int size) {
			this.text = text;
			this.size = size;
		}

		public Text(String text, int size, boolean nonRemovable) {
			this.text = text;
			this.size = size;
			this.nonRemovable = nonRemovable;
		}
	}
}
