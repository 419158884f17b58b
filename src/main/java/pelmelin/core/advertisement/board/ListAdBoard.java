/*
 * Builds a list ad board for an address from the app's ad configuration. The address's
 * configuration supplies the style and the strategy settings, and an AdStrategy is created over
 * the given list and parent model, then told its address. The board only holds the address, style
 * and strategy, and the private constructor means instances come from getInstance.
 */
package pelmelin.core.advertisement.board;

import java.util.List;

import pelmelin.core.adapter.ISequentialNotifiable;
import pelmelin.core.adconfig.board.ListAdBoardAddress;
import pelmelin.core.adconfig.board.ListAdBoardConfiguration;
import pelmelin.core.adconfig.board.ListAdBoardStyle;
import pelmelin.core.advertisement.nativead.strategy.AdStrategy;
import pelmelin.core.app.VLCoreApplication;

public class ListAdBoard<T> {

    /**
     * Each call creates a new board and strategy; nothing is cached.
     */
    public static <T> ListAdBoard<T> getInstance(
            List<T> list,
            ISequentialNotifiable parentModel,
            ListAdBoardAddress address) {
        ListAdBoardConfiguration configuration =
                VLCoreApplication.getInstance().getAdConfig().getAdBoardConfiguration(address);

        AdStrategy<T> strategy = AdStrategy.fromConfiguration(list, parentModel, configuration.strategy);
        strategy.setAdBoardAddress(address);

        ListAdBoard<T> adBoard = new ListAdBoard<>(
                address,
                configuration.style,
                strategy);

        return adBoard;
    }

    private final ListAdBoardAddress address;
    private final ListAdBoardStyle style;

    private final AdStrategy<T> strategy;

    private ListAdBoard(ListAdBoardAddress address, ListAdBoardStyle style, AdStrategy<T> strategy) {
        this.address = address;
        this.strategy = strategy;
        this.style = style;
    }

    public ListAdBoardAddress getAddress() {
        return address;
    }

    public ListAdBoardStyle getStyle() {
        return style;
    }

    public AdStrategy<T> getStrategy() {
        return strategy;
    }

}
