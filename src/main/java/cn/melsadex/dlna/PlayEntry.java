package cn.melsadex.dlna;

import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;

import org.cybergarage.upnp.std.av.server.object.ContentNode;
import org.cybergarage.upnp.std.av.server.object.container.ContainerNode;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;
import org.cybergarage.upnp.std.av.server.object.item.ResourceNode;

/** One thing to play locally: its title, URI and MIME type, handed to the viewers in an Intent. */
public class PlayEntry implements Serializable {
	private static final long serialVersionUID = 1L;

	/** One PlayEntry. */
	public static final String EXTRA_ENTRY = "cn.melsadex.dlna.extra.ENTRY";
	/** An ArrayList of PlayEntry, with EXTRA_POSITION the one to show. */
	public static final String EXTRA_ENTRY_LIST = "cn.melsadex.dlna.extra.ENTRY_LIST";
	public static final String EXTRA_POSITION = "cn.melsadex.dlna.extra.POSITION";

	public final String title;
	/** Null for an entry that has nothing to play (a folder, an item without resource). */
	public final String uri;
	public final String mime;

	public PlayEntry(String title, String uri, String mime) {
		this.title = title;
		this.uri = uri;
		this.mime = mime;
	}

	/** The item's first resource. */
	public PlayEntry(ItemNode item) {
		this(item.getTitle(), url(item.getFirstResource()), item.getMimeType());
	}

	private static String url(ResourceNode res) {
		return res == null ? null : res.getURL();
	}

	/** The entry an Intent names: EXTRA_ENTRY, else the EXTRA_POSITION of EXTRA_ENTRY_LIST. */
	@SuppressWarnings("unchecked")
	static PlayEntry fromIntent(Intent intent) {
		PlayEntry entry = (PlayEntry) intent.getSerializableExtra(EXTRA_ENTRY);
		if (entry != null)
			return entry;
		ArrayList<PlayEntry> list = (ArrayList<PlayEntry>) intent.getSerializableExtra(EXTRA_ENTRY_LIST);
		return list.get(intent.getIntExtra(EXTRA_POSITION, 0));
	}

	/** One entry per child of the folder, so that a list position is also a position here. */
	public static ArrayList<PlayEntry> getChildList(ContainerNode folder) {
		ArrayList<PlayEntry> list = new ArrayList<PlayEntry>();
		for (int i = 0; i < folder.getNContentNodes(); i++) {
			ContentNode node = folder.getContentNode(i);
			list.add(node instanceof ItemNode ? new PlayEntry((ItemNode) node)
					: new PlayEntry(node.getTitle(), null, null));
		}
		return list;
	}
}
