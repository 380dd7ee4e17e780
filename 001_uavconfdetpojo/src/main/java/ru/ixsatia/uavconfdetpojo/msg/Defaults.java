package ru.ixsatia.uavconfdetpojo.msg;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import ru.ixsatia.uavconfdetpojo.AiPrior;

/**
 * Заводские настройки и запросы начального чтения конфигурации по протоколу устройства
 */
public final class Defaults {

    private Defaults() {
    }

    /**
     * настройки по умолчанию, поддерживаемые протоколом (без калибровок и опорных уровней диапазонов)
     */
    public static Msg[] getDefaultsMsg(Proto proto) {
        List<Msg> msgs = new ArrayList<>();
        msgs.add(ConfigMsg.getDefault(proto));
        if (proto.supported(MsgType.AI_PRIOR))
            msgs.add(new AiPriorMsg(AiPrior.DEFAULT));
        if (proto.supported(MsgType.CONFIG_A7))
            msgs.add(new ConfigA7Msg());
        if (proto.supported(MsgType.CONFIG_A8))
            msgs.add(new ConfigA8Msg());
        if (proto.supported(MsgType.SIG_TYPES))
            msgs.add(new SigTypesMsg(proto.getSigTypes().stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList()))); // изменяемый: модели настроек правят список на месте
        return msgs.toArray(Msg[]::new);
    }

    /**
     * запросы для чтения конфигурации после подключения: GET_CONFIG и GET-запрос каждого поддерживаемого типа
     */
    public static Msg[] getInitRequests(Proto proto) {
        List<Msg> msgs = new ArrayList<>();
        msgs.add(new GetConfigMsg());
        for (MsgType t : MsgType.values()) {
            Msg req = t.getRequestMsg();
            if (req != null && proto.supported(t) && !(req instanceof GetConfigMsg))
                msgs.add(req);
        }
        return msgs.toArray(Msg[]::new);
    }
}
