/*
 * Stand-in for the host hybrid-app framework (not ours, not served): a small working
 * replacement of the host's screen controller. The host's own screens (camera, recorder,
 * player, browser, galleries) are not rebuilt: each move is recorded and logged.
 */
package m.client.android.library.core.control;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import m.client.android.library.core.common.Parameters;

public class Controller {

    private static final String TAG = "Controller";

    /** 요청된 화면 이동 하나 */
    public static class Move {
        public final int screen;
        public final int actionType;
        public final String animation;
        public final Parameters params;   // null 가능

        public Move(int screen, int actionType, String animation, Parameters params) {
            this.screen = screen;
            this.actionType = actionType;
            this.animation = animation;
            this.params = params;
        }
    }

    private final List<Move> moves = new ArrayList<>();

    public void actionMoveActivity(int screen, int actionType, Activity caller, String animation, Parameters params) {
        moves.add(new Move(screen, actionType, animation, params));
        Log.i(TAG, "move to host screen " + screen + " (actionType " + actionType
                + ", animation " + animation + ") params " + params);
    }

    /** 기록된 이동 목록 (원본 리스트) */
    public List<Move> getMoves() {
        return moves;
    }
}
