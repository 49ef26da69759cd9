package com.talveza.apps.torrentsearchformovies.Model;

import java.util.List;

/**
 * The YTS API's data object of a list query; movies is absent when the page is empty.
 */
public class ListResponseModel {
    /**
     * This is null, not an empty list, when a page has no movies.
     */
    private List<MovieModel> movies;

    public List<MovieModel> getMovies() {
        return movies;
    }
}
