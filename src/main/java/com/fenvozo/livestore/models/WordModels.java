/*
 * Supplies fixed English UI labels. Every getter returns a literal and reads no state, so all
 * instances give the same text, and changing a wording means editing the literal here.
 */
package com.fenvozo.livestore.models;

public class WordModels {
    public String getAdd_m3u() {
        return "Add M3U";
    }

    public String getAdd_playlist() {
        return "Add playlist";
    }

    public String getAdd_to_favorite() {
        return "Add to favourites";
    }

    public String getAudio_track() {
        return "Audio track";
    }

    public String getBack() {
        return "Back";
    }

    public String getCatch_up() {
        return "Catch up";
    }

    /**
     * The toggle messages come in pairs, added/removed for favourites and locked/unlocked for
     * channels; edit both halves together to keep the wording matched.
     */
    public String getChannel_added_to_fav() {
        return "Channel added to favourites";
    }

    public String getChannel_locked() {
        return "Channel locked";
    }

    /**
     * This is a separate, longer sentence than getChannel_locked; the two getters return different
     * text.
     */
    public String getChannel_locked_default() {
        return "This channel is locked";
    }

    public String getChannel_removed_from_fav() {
        return "Channel removed from favourites";
    }

    public String getChannel_unlocked() {
        return "Channel unlocked";
    }

    public String getCheck_internet() {
        return "Check your internet connection";
    }

    public String getClear_all() {
        return "Clear all";
    }

    public String getEnter_m3u() {
        return "Enter M3U";
    }

    /**
     * Returns TV guide rather than the getter's name.
     */
    public String getEpg() {
        return "TV guide";
    }

    public String getFavorite() {
        return "Favourite";
    }

    public String getHome() {
        return "Home";
    }

    public String getLive_tv() {
        return "Live TV";
    }

    public String getLock() {
        return "Lock";
    }

    public String getMac_address() {
        return "MAC address";
    }

    /**
     * Section titles for the content areas, alongside getLive_tv, getSeries and getCatch_up.
     */
    public String getMovies() {
        return "Movies";
    }

    public String getNext_channel() {
        return "Next channel";
    }

    /**
     * Empty-state messages for missing audio, guide, information and subtitles.
     */
    public String getNo_audio() {
        return "No audio tracks";
    }

    public String getNo_epg_avaliable() {
        return "No guide available";
    }

    public String getNo_information() {
        return "No information";
    }

    public String getNo_subtitle() {
        return "No subtitles";
    }

    public String getPassword() {
        return "Password";
    }

    public String getPin_incorrect() {
        return "Incorrect PIN";
    }

    public String getPlaylist_name() {
        return "Playlist name";
    }

    public String getPrevious_channel() {
        return "Previous channel";
    }

    /**
     * Input prompts for the M3U link, password, PIN and username fields.
     */
    public String getPut_m3u_link() {
        return "Enter the M3U link";
    }

    public String getPut_password() {
        return "Enter the password";
    }

    public String getPut_pin_code() {
        return "Enter the PIN code";
    }

    public String getPut_username() {
        return "Enter the username";
    }

    public String getRemove_favorites() {
        return "Remove from favourites";
    }

    public String getSearch() {
        return "Search";
    }

    public String getSelect_all() {
        return "Select all";
    }

    public String getSeries() {
        return "Series";
    }

    public String getStr_confirm() {
        return "Confirm";
    }

    public String getStr_edit_playlist() {
        return "Edit playlist";
    }

    public String getSubtitle() {
        return "Subtitle";
    }

    public String getUsername() {
        return "Username";
    }

    /**
     * Returns Xtream Codes, although the getter is spelled getXtreme_codes.
     */
    public String getXtreme_codes() {
        return "Xtream Codes";
    }
}
