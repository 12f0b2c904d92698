package com.fendatro.third;

import com.fendatro.sdk.model.BaseData;

/**
 * The answer of ysdk/query.php and ysdk/callback.php: the player's game-coin balance.
 */
public class YSDKBalanceResult extends BaseData {
    private Info info;

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private int money;

        public int getMoney() {
            return money;
        }
    }
}
