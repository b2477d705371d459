/*
 * Supplies the videoplayer library with AliDKPlayer instances; create() returns a new factory, and
 * createPlayer builds one player per call.
 */
package com.galmetra.tes.ui.course.videoplayer;

import android.content.Context;

import xyz.doikki.videoplayer.player.PlayerFactory;

public class AliDKPlayerFactory extends PlayerFactory<AliDKPlayer> {

    public static AliDKPlayerFactory create() {
        return new AliDKPlayerFactory();
    }

    @Override
    public AliDKPlayer createPlayer(Context context) {
        return new AliDKPlayer(context);
    }
}
