/*
 * Message of type CONFIG_EW carrying the list of EW targets, documented for the generator through
 * UavDoc on the class and on the targets field.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import java.util.ArrayList;
import java.util.List;

import ru.ixsatia.uavconfdetpojo.EwTarget;
import ru.ixsatia.uavconfdetpojo.cplus.UavPlus;
import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

/**
 * Установка конфигурации управления РЭБ
 */
@UavDoc( "Установка конфигурации управления РЭБ" )
public class ConfigEwMsg extends Msg {
    /**
     * Список целей для активации РЭБ
     */
    @UavDoc( "Список целей для активации РЭБ" )
    @UavPlus( "ru.ixsatia.uavconfdetpojo.EwTarget" )
    List<EwTarget> targets;

    public ConfigEwMsg( List<EwTarget> targets ) {
        super( MsgType.CONFIG_EW );
        // Copies the list so that later changes to the caller's list do not reach the message; a
        // null list throws NullPointerException.
        this.targets = new ArrayList<>( targets );
    }

    public ConfigEwMsg() {
        this( List.of() );
    }

    public List<EwTarget> getTargets() {
        return targets;
    }

    public void setTargets(List<EwTarget> targets) {
        this.targets = new ArrayList<>( targets );
    }
}
