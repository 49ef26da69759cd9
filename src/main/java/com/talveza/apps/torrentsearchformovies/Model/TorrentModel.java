package com.talveza.apps.torrentsearchformovies.Model;

import java.io.Serializable;

/**
 * One entry of a movie's torrents: the file's url, its info hash, quality and swarm.
 */
public class TorrentModel implements Serializable {
    private String url;
    /**
     * A magnet link is "magnet:?xt=urn:btih:" followed by this hash.
     */
    private String hash;
    private String quality;
    private int seeds;
    private int peers;
    /**
     * This is display text such as "0.73 GB", not a number.
     */
    private String size;

    public String getUrl() {
        return url;
    }

    public String getHash() {
        return hash;
    }

    public String getQuality() {
        return quality;
    }

    public int getSeeds() {
        return seeds;
    }

    public int getPeers() {
        return peers;
    }

    public String getSize() {
        return size;
    }
}
