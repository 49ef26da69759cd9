/*
 * Shows one movie's detail screen from the MovieModel passed under the "model" argument: texts,
 * images, an embedded YouTube trailer, and an ad shown or hidden by the AdBlock preference. Each
 * quality found among the torrents enables its radio button, and the first one is checked.
 * Checking a button runs setTorrentDetail, which sets selectedTorrent and fills seeds, peers and
 * size. The download button fetches the selected torrent file with Volley and writes it under
 * Downloads/Torrent with reserved characters stripped from the name. The magnet button copies a
 * link built from the hash to the clipboard, and both buttons show an error snack while nothing is
 * selected.
 */
package com.talveza.apps.torrentsearchformovies.Fragments;

import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.talveza.apps.torrentsearchformovies.Helper.PermissionHelper;
import com.talveza.apps.torrentsearchformovies.Helper.SharedPreferencesHelper;
import com.talveza.apps.torrentsearchformovies.MainActivity;
import com.talveza.apps.torrentsearchformovies.Model.InputStreamVolleyRequest;
import com.talveza.apps.torrentsearchformovies.Model.MovieModel;
import com.talveza.apps.torrentsearchformovies.Model.TorrentModel;
import com.talveza.apps.torrentsearchformovies.R;
import com.talveza.apps.torrentsearchformovies.Types.SharedPrefType;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FragmentDetail extends Fragment implements YouTubePlayer.OnInitializedListener {

    /**
     * Read from the arguments and then used without a null check, so the "model" argument is
     * required.
     */
    MovieModel movieModel;

    YouTubePlayerFragment youtubePlayerFragment;
    /**
     * Set only by a successful, non-restored player initialization; onPause uses it to pause
     * playback.
     */
    YouTubePlayer youTubePlayer;

    public static final String API_KEY = "YOUR_YOUTUBE_API_KEY";
    /**
     * Null until a quality radio is checked; both action buttons test it before use.
     */
    TorrentModel selectedTorrent;
    Animation animation;
    /**
     * Every character of this string is dropped from the movie title before it is used as a file
     * name.
     */
    private static final String ReservedChars = "|\\?*<\":>+[]/'";

    TextView tv_seeds, tv_peers, tv_size;

    AdView mAdView;

    public FragmentDetail() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_detail, container, false);

        ((MainActivity) getActivity()).iv_listSetting.setVisibility(View.GONE);
        ((MainActivity) getActivity()).setScroll(false);

        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha);

        if (getArguments() != null) {
            movieModel = (MovieModel) getArguments().getSerializable("model");
        }


        // YouTubePlayerFragment is a platform fragment, so it goes in through the activity's
        // android.app FragmentManager rather than the support one; initialize reports back to this
        // class's two callbacks.
        youtubePlayerFragment = new YouTubePlayerFragment();
        youtubePlayerFragment.initialize(API_KEY, FragmentDetail.this);

        FragmentTransaction fragmentTransaction = getActivity().getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_fragment, youtubePlayerFragment);
        fragmentTransaction.commit();

        //AdMob
        mAdView = view.findViewById(R.id.adView);
        // The ad loads only when the stored AdBlock value is exactly "false"; any other value
        // hides the ad view.
        if (SharedPreferencesHelper.SharedPreferencesHelperMethods.INSTANCE.GetValue(getActivity(), SharedPrefType.AdBlock).equals("false")) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }


        TextView tv_movieName = view.findViewById(R.id.tv_movieName);
        TextView tv_movieDuration = view.findViewById(R.id.tv_movieDuration);
        TextView tv_movieYear = view.findViewById(R.id.tv_movieYear);
        TextView tv_movieImdb = view.findViewById(R.id.tv_movieImdb);
        TextView tv_movieGenres = view.findViewById(R.id.tv_movieGenres);
        TextView tv_detai_desc = view.findViewById(R.id.tv_detai_desc);


        ImageView iv_movie = view.findViewById(R.id.iv_movie);
        ImageView iv_transparentBackground = view.findViewById(R.id.iv_transparentBackground);
        final ImageView iv_download = view.findViewById(R.id.iv_download);
        final ImageView iv_magnet = view.findViewById(R.id.iv_magnet);

        tv_seeds = view.findViewById(R.id.tv_seeds);
        tv_peers = view.findViewById(R.id.tv_peers);
        tv_size = view.findViewById(R.id.tv_size);

        RadioButton rb_720 = view.findViewById(R.id.rb_720);
        RadioButton rb_1080 = view.findViewById(R.id.rb_1080);
        RadioButton rb_3d = view.findViewById(R.id.rb_3d);
        RadioGroup radioGroup = view.findViewById(R.id.radioGroup);
        LinearLayout ll_torrent = view.findViewById(R.id.ll_torrent);


        Picasso.get().load(movieModel.getBackground_image_original()).into(iv_transparentBackground);
        Picasso.get().load(movieModel.getLarge_cover_image()).into(iv_movie);

        tv_movieName.setText(movieModel.getTitle_english());
        tv_movieDuration.setText(String.valueOf(movieModel.getRuntime()) + " min");
        tv_movieYear.setText(String.valueOf(movieModel.getYear()));
        tv_movieImdb.setText(String.valueOf(movieModel.getRating()));
        tv_movieGenres.setText(movieModel.getGenres());

        tv_detai_desc.setText(movieModel.getDescription_full());

        // Registered before the loop below, so the loop's setChecked call fires it and fills
        // seeds, peers and size for the first choice.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.rb_720:
                        setTorrentDetail("720p");
                        break;
                    case R.id.rb_1080:
                        setTorrentDetail("1080p");
                        break;
                    case R.id.rb_3d:
                        setTorrentDetail("3D");
                        break;
                }
            }
        });


        // isFirst makes the first torrent in list order with a known quality the checked one. For
        // qualities [1080p, 720p], both buttons are enabled and 1080p is checked. Buttons for
        // qualities not found keep their layout state, and a null or empty list hides the whole
        // torrent section.
        if (movieModel.getTorrents() != null && movieModel.getTorrents().size() > 0) {

            boolean isFirst = false;
            for (TorrentModel item : movieModel.getTorrents()) {
                if (item.getQuality().contains("720p")) {
                    rb_720.setEnabled(true);
                    rb_720.setVisibility(View.VISIBLE);
                    if (!isFirst) {
                        rb_720.setChecked(true);
                        isFirst = true;
                    }
                } else if (item.getQuality().contains("1080p")) {
                    rb_1080.setEnabled(true);
                    rb_1080.setVisibility(View.VISIBLE);
                    if (!isFirst) {
                        rb_1080.setChecked(true);
                        isFirst = true;
                    }
                } else if (item.getQuality().contains("3D")) {
                    rb_3d.setEnabled(true);
                    rb_3d.setVisibility(View.VISIBLE);
                    if (!isFirst) {
                        rb_3d.setChecked(true);
                        isFirst = true;
                    }
                }

            }
        } else {
            ll_torrent.setVisibility(View.GONE);
        }


        iv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_download.startAnimation(animation);
                ((MainActivity) getActivity()).checkConnection();
                // Proceeds only when the write permission check with request code 1 returns true;
                // otherwise this tap does nothing more.
                if (PermissionHelper.PermissionHelperMethods.INSTANCE.checkPermission(getActivity(), PermissionHelper.Codes.INSTANCE.getWRITE_EXTERNAL_STORAGE(), 1)) {
                    if (selectedTorrent != null) {
                        getTorrent(selectedTorrent.getUrl(), movieModel.getTitle_english());
                    } else {
                        ((MainActivity) getActivity()).showErrorSnack();
                    }
                }
            }
        });

        iv_magnet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_magnet.startAnimation(animation);
                if (selectedTorrent != null) {
                    // The link carries only the info hash; hash ABC gives
                    // "magnet:?xt=urn:btih:ABC".
                    String magnet = "magnet:?xt=urn:btih:" + selectedTorrent.getHash();
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("magnet", magnet);
                    clipboard.setPrimaryClip(clip);

                    ((MainActivity) getActivity()).showMagnetSnack(magnet);
                } else {
                    ((MainActivity) getActivity()).showErrorSnack();
                }
            }
        });


        return view;
    }

    /**
     * The first torrent whose quality contains rb_type wins: "720p" against [1080p, 720p] selects
     * the second. If none matches, selectedTorrent and the three texts keep their previous values.
     */
    private void setTorrentDetail(String rb_type) {
        if (movieModel.getTorrents() != null && movieModel.getTorrents().size() > 0) {
            for (TorrentModel item : movieModel.getTorrents()) {
                if (item.getQuality().contains(rb_type)) {
                    selectedTorrent = item;
                    tv_seeds.setText(String.valueOf(item.getSeeds()));
                    tv_peers.setText(String.valueOf(item.getPeers()));
                    tv_size.setText(item.getSize());
                    return;
                }
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a player that never initialized or came back restored.
        if (youTubePlayer != null && youTubePlayer.isPlaying()) {
            youTubePlayer.pause();
        }

    }


    /**
     * Keeps every character not in ReservedChars, in order: "Alien: Covenant" becomes "Alien
     * Covenant", and an empty name gives an empty result.
     */
    public String getReservedName(String name) {
        char[] chars = name.toCharArray();
        String resultText = "";
        for (int index = 0; index < chars.length; index++) {
            boolean isReserved = ReservedChars.contains(String.valueOf(chars[index]));
            if (!isReserved)
                resultText += String.valueOf(chars[index]);
        }
        return resultText;
    }

    /**
     * Makes sure Downloads and its Torrent subfolder exist, then writes the bytes to
     * Downloads/Torrent/<clean name>.torrent, replacing any file of that name. An IOException,
     * such as a folder that could not be made, goes to getTorrent, which shows the error snack.
     */
    public void writeToFile(byte[] bytes, String fullName) throws IOException {

        final File downloadFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toURI());
        if (!downloadFolder.exists())
            downloadFolder.mkdir();

        String torrentFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Torrent";
        final File torrentFolder = new File(torrentFolderPath);
        if (!torrentFolder.exists())
            torrentFolder.mkdir();


        // Try-with-resources closes the stream even when the write throws.
        try (OutputStream output = new FileOutputStream(torrentFolderPath + "/" + getReservedName(fullName) + ".torrent")) {
            output.write(bytes);
            output.flush();
        }
    }

    /**
     * Creates a new request queue per download and stops it once the answer is in; network errors
     * are silently dropped. The file is written and its snack shown even when the screen was left
     * meanwhile.
     */
    private void getTorrent(String url, final String fileName) {
        // The activity is captured once so the callbacks still have it after the fragment
        // detaches.
        final MainActivity activity = (MainActivity) getActivity();
        final RequestQueue requestQueue = Volley.newRequestQueue(activity);
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, url,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        // Stopped before writing, so the queue's threads end whether or not the
                        // file is saved.
                        requestQueue.stop();
                        try {
                            writeToFile(response, fileName);
                            activity.showDownloadSnack(fileName);
                        } catch (IOException e) {
                            activity.showErrorSnack();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
            }
        }
        );
        requestQueue.add(request);
        activity.checkConnection();
    }


    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean b) {

        if (player == null) return;

        // b is the restored flag. Only a fresh player is kept and cued with the trailer code;
        // cueVideo loads the video without starting it, and the fullscreen button is hidden.
        if (!b) {
            youTubePlayer = player;
            player.cueVideo(movieModel.getYt_trailer_code());
            player.setShowFullscreenButton(false);
        }

    }

    /**
     * Nothing happens on failure, so youTubePlayer stays null and the player area shows no
     * trailer.
     */
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

    }
}
