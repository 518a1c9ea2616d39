package com.gallavan.adventworld;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Reads the plugin's update feed (RSS). The title of the newest item is the available version.
 */
public class UpdateChecker {

	private AdventWorld plugin;
	private String url;
	private String version;

	public UpdateChecker(AdventWorld plugin, String url) {
		this.plugin = plugin;
		this.url = url;
	}

	/**
	 * True when the feed's newest version differs from the version in plugin.yml. A feed that can't
	 * be reached or read gives no update, so enable and join go on.
	 */
	public boolean updateNeeded() {
		try {
			//Open the feed
			URLConnection connection = new URL(this.url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			try (InputStream input = connection.getInputStream()) {
				//The first item is the newest file
				Element newest = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input).getElementsByTagName("item").item(0);
				if (newest == null) {
					return false;
				}
				this.version = newest.getElementsByTagName("title").item(0).getTextContent().trim();
			}
			return !this.version.equals(this.plugin.getDescription().getVersion());
		} catch (IOException | ParserConfigurationException | SAXException e) {
			return false;
		}
	}

	public String getVersion() {
		return this.version;
	}
}
