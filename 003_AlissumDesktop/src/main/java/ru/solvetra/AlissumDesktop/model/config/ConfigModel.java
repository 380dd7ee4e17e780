package ru.solvetra.AlissumDesktop.model.config;

import java.util.function.Consumer;

import ru.ixsatia.uavconfdetpojo.msg.Msg;

/**
 * Subclasses load state from a device message in updateByConfigMsg and push edits out through
 * onChangeAction, which must be set before any setter runs.
 */
public abstract class ConfigModel<M extends Msg> {
    /**
     * Stays null until setChangeAction is called; ConfigCoordinator sets it in its constructor.
     */
    protected Consumer<M> onChangeAction;

    public abstract void updateByConfigMsg(M msg);

    public void setChangeAction(Consumer<M> action) {
        this.onChangeAction = action;
    }

    /**
     * применяет внесенные изменения в конфигурацию, при этом вызывает onChangeAction с полученным сообщением
     */
    protected abstract void applyConfigChanges();
}
