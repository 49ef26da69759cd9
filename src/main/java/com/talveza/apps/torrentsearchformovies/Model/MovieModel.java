/*
 * Holds one movie's fields, including its list of torrents. It is Serializable, so a whole movie,
 * torrents included, can travel in a fragment's arguments, as the details screen's "model"
 * argument does in the tests. Every getter returns its field as stored, except getGenres, which
 * joins the list into one line. The favorite flag is the only field with a setter.
 */
package com.talveza.apps.torrentsearchformovies.Model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * One movie of the YTS API's data.movies, filled by Gson; the favorite mark is kept by the adapter
 * and saved with the favorites.
 */
public class MovieModel implements Serializable {
    private int id;
    private String title_english;
    private int year;
    private double rating;
    private int runtime;
    private List<String> genres;
    private String description_full;
    private String yt_trailer_code;
    private String mpa_rating;
    private String medium_cover_image;
    private String large_cover_image;
    private String background_image_original;
    private List<TorrentModel> torrents;
    /**
     * Starts false and changes only through setFavorite. It is not transient, so it is written
     * whenever the movie is serialized.
     */
    private boolean favorite;

    public int getId() {
        return id;
    }

    public String getTitle_english() {
        return title_english;
    }

    public int getYear() {
        return year;
    }

    public double getRating() {
        return rating;
    }

    public int getRuntime() {
        return runtime;
    }

    /**
     * The genres as one line of text, e.g. "Action, Drama".
     */
    public String getGenres() {
        // Null genres give an empty string rather than "null", and so does an empty list. A single
        // genre comes back alone, with no separator.
        return genres == null ? "" : TextUtils.join(", ", genres);
    }

    public String getDescription_full() {
        return description_full;
    }

    public String getYt_trailer_code() {
        return yt_trailer_code;
    }

    public String getMpa_rating() {
        return mpa_rating;
    }

    public String getMedium_cover_image() {
        return medium_cover_image;
    }

    public String getLarge_cover_image() {
        return large_cover_image;
    }

    public String getBackground_image_original() {
        return background_image_original;
    }

    public List<TorrentModel> getTorrents() {
        // Returned as held, so it is null if never set. CardTest's helpers iterate it directly.
        return torrents;
    }

    public boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
