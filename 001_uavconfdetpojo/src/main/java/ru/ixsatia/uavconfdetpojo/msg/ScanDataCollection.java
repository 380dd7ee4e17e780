package ru.ixsatia.uavconfdetpojo.msg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import ru.ixsatia.uavconfdetpojo.FreqScanResult;
import ru.ixsatia.uavconfdetpojo.SigType;

/**
 * Коллекция с ограниченным количеством сообщений ScanResultMsg
 */
public class ScanDataCollection implements Consumer<Msg> {
    /**
     * Oldest message first. Every access goes through the synchronized wrapper, so accept() may be
     * called from another thread than the readers.
     */
    List<ScanResultMsg> data = Collections.synchronizedList(new LinkedList<>());
    /**
     * A value of zero or less means no limit; the list grows without bound.
     */
    long maxCount = 0;

    @Override
    public void accept(Msg msg) {
        // Messages of any other type are dropped silently, so the cast below cannot fail.
        if (msg == null ||msg.getType() != MsgType.SCAN_RESULT) return;
        data.add((ScanResultMsg) msg);
        // Trimming removes from the head. With maxCount 3, the fourth message evicts the first
        // one.
        if (maxCount <= 0) return;
        while(data.size() > maxCount) {
            data.remove(0);
            data.get(0).getFreqs();
        }
    }

    public long getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(long maxCount) {
        this.maxCount = maxCount;
    }

    public List<ScanResultMsg> getData() {
        return data;
    }

    /**
     * Returns the lowest and highest frequency in MHz over every stored message.
     */
    public Map.Entry<Float,Float> getFreqRange() {
        // With no messages, the default range 0 to 1 is returned rather than null.
        if (data.isEmpty())
            return Map.entry(0f, 1f);
        // The lambdas below need effectively final holders, hence AtomicReference. The start value
        // comes from the first entry of the first message, so every range contains a real value.
        AtomicReference<Float> min = new AtomicReference<>(data.get(0).getFreqs().get(0).getFreqMHz());
        AtomicReference<Float> max = new AtomicReference<>(min.get());
        data.forEach(e -> {
            e.getFreqs().forEach(fr -> {
                float f = fr.getFreqMHz();
                if (min.get() > f)
                    min.set(f);
                if (max.get()  < f)
                    max.set(f);
            });
        });
        return Map.entry(min.get(), max.get());
    }

    /**
     * Класс, помогающий получить confusion matrix и метрики качества для эксперимента
     */
    public static class Experiment {
        /**
         * Данные, на которых будет производиться эксперимент
         * По-умолчанию - копия
         */
        List<ScanResultMsg> nData;
        /**
         * Данные для тестирования, устанавливаются вручную
         */
        List<TestUnit> testDataList;

        long startTime;
        long endTime;

        /**
         * Создаёт эксперимент с данными из коллекции и тестовыми диапазонами частот с типами
         *
         * @param sdc         ScanDataCollection с данными
         * @param testDataList данные для тестирования
         */
        public Experiment(ScanDataCollection sdc, List<Experiment.TestUnit> testDataList) {
            // Both lists are copied. Messages that arrive in the collection later do not change
            // this experiment until setData is called.
            nData = new ArrayList<>(sdc.data);
            this.testDataList = new ArrayList<>(testDataList);

            // By default the time window is open, covering every epoch from 0 to Long.MAX_VALUE.
            startTime = 0;
            endTime = Long.MAX_VALUE;
        }

        /**
         * Тестовая единица тестирования для матрицы путаницы
         */
        public static class TestUnit {
            /**
             * Bounds in MHz, inclusive as slice() sees them. Key is the lower bound, value is the
             * upper bound.
             */
            public Map.Entry<Double, Double> freqsMinMax;
            public SigType type;

            public TestUnit(Map.Entry<Double, Double> freqsMinMax,SigType type) {
                this.freqsMinMax = freqsMinMax;
                this.type = type;
            }
        }

        /**
         * Matrix-путаница
         * Сохраняет в таблицу количество возможных сочетаний TP,FP,FN,TN
         * Для этого требуется один тестовый сигнал, по которому будет сравниваться
         */
        public static class ConfusionMatrix {
            public int[][] mtx;
            // Индекс строки/столбца матрицы для каждого SigType
            public Map<SigType, Integer> typeMap;

            public ConfusionMatrix() {
                // Service types are left out of the default matrix.
                this(Arrays.stream(SigType.values()).filter(t -> !t.isService()).toList());
            }

            /**
             * Полный конструктор конфьюжн маттрикса
             *
             * @param types Список типов сигналов
             */
            public ConfusionMatrix(List<SigType> types) {
                // Each type gets the next free index in list order. A null list gives an empty 0x0
                // matrix.
                typeMap = new HashMap<>();
                if (types != null)
                    types.forEach(t -> typeMap.put(t, typeMap.size()));

                mtx = new int[typeMap.size()][typeMap.size()];
            }

            /**
             * Копирующий конструктор
             *
             * @param o Объект копирования
             */
            public ConfusionMatrix(ConfusionMatrix o) {
                // If o or either of its fields is null, mtx and typeMap stay null here.
                if (Objects.isNull(o) || Objects.isNull(o.mtx) || Objects.isNull(o.typeMap)) return;
                // Each row is cloned as well, so adding to the copy never changes the source.
                mtx = o.mtx.clone();
                for (var i = 0; i < mtx.length; i++)
                    if (mtx[i] != null)
                        mtx[i] = mtx[i].clone();
                typeMap = new HashMap<>(o.typeMap);
            }

            /**
             * Суммирует две матрицы путаницы,и возвращает результат
             *
             * @param o Matrix с которой происходит сложение
             * @return Сумма двух матриц
             */
            public ConfusionMatrix add(ConfusionMatrix o) {
                // Both matrices must share the same types and index order. Only this matrix's
                // dimensions are walked.
                ConfusionMatrix temp = new ConfusionMatrix(this);
                for (var i = 0; i < temp.mtx.length; i++)
                    for (var j = 0; j < temp.mtx[i].length; j++)
                        temp.mtx[i][j] += o.mtx[i][j];
                return temp;
            }

            /**
             * Возвращает значение из путаницы по первому SigType к второму SigType
             *
             * @param i строка (что должны были получить)
             * @param j столбик (что получили)
             * @return значение из путаницы
             */
            public int get(SigType i, SigType j) {
                // Both types must be keys of typeMap. A missing key unboxes null and throws
                // NullPointerException.
                return mtx[typeMap.get(i)][typeMap.get(j)];
            }

            /**
             * Записывает значение из путаницы по первому SigType к второму SigType
             *
             * @param val значение для записи
             * @param i   строка (что должны были получить)
             * @param j   столбик (что получили)
             */
            public void set(int val, SigType i, SigType j) {
                mtx[typeMap.get(i)][typeMap.get(j)] = val;
            }

            /**
             * Добавляет к значение в матрице по первому SigType к второму SigType
             *
             * @param val значение для записи
             * @param i   строка (что должны были получить)
             * @param j   столбик (что получили)
             */
            public void add(int val, SigType i, SigType j) {
                mtx[typeMap.get(i)][typeMap.get(j)] += val;
            }
        }


        /**
         * Orders by RSSI only. Used below to pick the strongest signal.
         */
        private static int freqScanResultRssiCompare(FreqScanResult o1, FreqScanResult o2) {
            return o1.getRssi() > o2.getRssi() ? 1 : -1;
        }

        /**
         * Возвращает заполненный confusion matrix по установленным данным
         * @return Заполненный confusion matrix
         */
        public ConfusionMatrix getConfusionMatrix() { return getConfusionMatrix(null); }
        /**
         * Возвращает заполненный confusion matrix по установленным данным
         * @param types типы сигналов матрицы, null - все несервисные типы
         * @return Заполненный confusion matrix
         */
        public ConfusionMatrix getConfusionMatrix(List<SigType> types) {
            // Rows are the expected type from the test unit; columns are the detected type.
            ConfusionMatrix mtx = (types == null?new ConfusionMatrix():new ConfusionMatrix(types));
            // Epochs are compared inclusively against startTime and endTime.
            List<ScanResultMsg> tempData = nData.stream().filter(i -> i.getEpoch() >= startTime && i.getEpoch() <= endTime).toList();
            // Every test unit is checked against every message, so each pair adds at most one
            // count.
            testDataList.forEach(t -> tempData.forEach(m -> {
                var sliced = m.slice(t.freqsMinMax.getKey(), t.freqsMinMax.getValue());
                // No signal inside the test range means nothing is counted, not even a miss.
                if(!sliced.freqs.isEmpty()) {
                    // A hit on the expected type counts on the diagonal, even when stronger
                    // signals of other types exist. t.type must be a matrix type.
                    if(sliced.freqs.stream().anyMatch(f -> f.getType() == t.type))
                        mtx.add(1, t.type, t.type);
                    else
                        sliced.freqs.stream().filter(f -> mtx.typeMap.containsKey(f.getType()))
                                .max(Experiment::freqScanResultRssiCompare).ifPresent(f -> mtx.add(1, t.type, f.getType()));
                }
            }));
            return mtx;
        }

        /**
         * Интерфейс для функции подсчёта метрик по всем классам сразу
         * Используется в макро метриках и в весовых
         */
        @FunctionalInterface
        public interface MacroMetrics {
            /**
             * Возвращает метрику по входным данным
             *
             * @param mtx  confusion matrix
             * @param type класс, по которому нужно посчитать метрику
             * @return результат вычисления
             */
            double apply(ConfusionMatrix mtx, SigType type);

            /**
             * Возвращает precision по данным для класса SigType
             * @param mtx  confusion matrix
             * @param type класс, по которому нужно посчитать метрику
             * @return (TPi) / (TPi + FPi)
             */
            static double getPrec(ConfusionMatrix mtx, SigType type) {
                // Types outside the matrix give NaN. A column sum of zero also gives NaN, through
                // 0.0/0.
                if (!mtx.typeMap.keySet().contains(type))
                    return Double.NaN;
                int tP = 0;
                int summTPFP = 0;
                tP = mtx.get(type, type);
                // Column sum: everything detected as this type, whatever was expected.
                for (SigType tJ : mtx.typeMap.keySet())
                    summTPFP += mtx.get(tJ, type);

                return ((double) tP) / summTPFP;
            }

            /**
             * Возвращает recall по данным для класса SigType
             * @param mtx  confusion matrix
             * @param type класс, по которому нужно посчитать метрику
             * @return (TPi) / (TPi + FNi)
             */
            static double getRecall(ConfusionMatrix mtx, SigType type) {
                if (!mtx.typeMap.keySet().contains(type))
                    return Double.NaN;
                int tP = 0;
                int summTPFN = 0;
                tP = mtx.get(type, type);
                // Row sum: everything expected to be this type, whatever was detected.
                for (SigType tJ : mtx.typeMap.keySet()) {
                    summTPFN += mtx.get(type, tJ);
                }
                return ((double) tP) / summTPFN;
            }

            /**
             * Возвращает F1 меру для вида SigType (рассматривается, как положительный класс для "мультиклассовой
             * классификации") формы: (2*TP)/(2*TP+FN+FP)
             *
             * @param mtx  confusion matrix
             * @param type класс, по которому нужно посчитать метрику
             * @return Возвращает F1 меру
             */
            static double getF1(ConfusionMatrix mtx, SigType type) {
                // The diagonal is excluded from fP and fN. Example: tP 3, fP 1, fN 2 gives 6 / (6
                // + 1 + 2) = 0.667. The type must be in the matrix.
                int tP = mtx.get(type, type);
                int fP = 0;
                int fN = 0;
                for (SigType t : mtx.typeMap.keySet()) {
                    fP += (t != type ? mtx.get(t, type) : 0);
                    fN += (t != type ? mtx.get(type, t) : 0);
                }
                // tN is passed as 0 because F1 does not use it.
                return MicroMetrics.getF1(fN, fP, 0, tP);
            }

        }

        /**
         * Интерфейс для функции микро метрики, использующей TP,TN,FP,FN
         */
        @FunctionalInterface
        public interface MicroMetrics {
            /**
             * Применяет метрику к заданным данным
             *
             * @param fN False Negative
             * @param fP False Positive
             * @param tN True Negative
             * @param tP True Positive
             * @return Результат вызова функции
             */
            double apply(int fN, int fP, int tN, int tP);

            /**
             * TPi / (TPi + FPi)
             *
             * @param fN False Negative
             * @param fP False Positive
             * @param tN True Negative
             * @param tP True Positive
             * @return TPi / (TPi + FPi)
             */
            static double getPrec(int fN, int fP, int tN, int tP) {
                // Example: tP 8, fP 2 gives 0.8. Zero in both gives NaN.
                return ((double) tP) / (tP + fP);
            }

            /**
             * TPi / (TPi + FNi)
             *
             * @param fN False Negative
             * @param fP False Positive
             * @param tN True Negative
             * @param tP True Positive
             * @return TPi / (TPi + FNi)
             */
            static double getRecall(int fN, int fP, int tN, int tP) {
                // Example: tP 8, fN 4 gives 0.667.
                return ((double) tP) / (tP + fN);
            }

            /**
             * F_1 = (2 * TP)/(2 * TP + FP + FN) = (2 * precision * recall)/(precision + recall)
             *
             * @param fN False Negative
             * @param fP False Positive
             * @param tN True Negative
             * @param tP True Positive
             * @return F_1 = (2 * TP)/(2 * TP + FP + FN)
             */
            static double getF1(int fN, int fP, int tN, int tP) {
                // Example: tP 8, fP 2, fN 4 gives 16 / 22 = 0.727.
                return (2.0 * tP) / (2 * tP + fN + fP);
            }
        }

        /**
         * Множители функций для weightFunction метрик
         */
        @FunctionalInterface
        public interface WeightFunctions {
            double apply(int fN, int fP, int tN, int tP);

            // Доля наблюдений, связанных с классом: (FN + TP + FP) от общего числа
            static double ClassFrequency(double fN, double fP, double tN, double tP) {
                return (fN + tP + fP) / (fN + fP + tP + tN);
            }
        }

        /**
         * Accuracy
         *
         * @param mtx confusion matrix
         * @return Σi TPi / общее количество наблюдений
         */
        public static double getAcc(ConfusionMatrix mtx) {
            int tP = 0;
            int summ = 0;
            for (SigType tI : mtx.typeMap.keySet()) {
                tP += mtx.get(tI, tI);
                for (SigType tJ : mtx.typeMap.keySet())
                    summ += mtx.get(tI, tJ);
            }
            return ((double) tP) / summ;
        }

        /**
         * Возвращает макро-усреднённую метрику MacroMetrics по входным данным
         *
         * @param mtx    confusion matrix
         * @param metric функция MacroMetrics
         * @return (Σi metric(class_i))/N
         */
        public static double getMacroAvgMetric(ConfusionMatrix mtx, MacroMetrics metric) {
            double summM = 0;
            for (SigType t : mtx.typeMap.keySet()) {
                summM += metric.apply(mtx, t);
            }
            // A NaN from any class makes the whole average NaN. An empty matrix gives 0/0, also
            // NaN.
            return summM / mtx.typeMap.keySet().size();
        }

        /**
         * Возвращает микро-усредненную метрику MicroMetrics по входным данным
         *
         * @param mtx    confusion matrix
         * @param metric MicroMetrics функция
         * @return metric от суммарных по всем классам FN, FP, TN, TP
         */
        public static double getMicroAvgMetric(ConfusionMatrix mtx, MicroMetrics metric) {
            int fN = 0;
            int fP = 0;
            int tP = 0;
            int count = 0;
            // Every off-diagonal cell is added once to fN and once to fP, so both totals come out
            // equal.
            for (SigType tI : mtx.typeMap.keySet()) {
                for (SigType tJ : mtx.typeMap.keySet()) {
                    fN += (tI != tJ ? mtx.get(tI, tJ) : 0);
                    fP += (tI != tJ ? mtx.get(tJ, tI) : 0);
                    tP += (tI == tJ ? mtx.get(tJ, tI) : 0);
                    count += mtx.get(tI, tJ);
                }
            }
            return metric.apply(fN, fP, count - fN - fP - tP, tP);
        }

        /**
         * Весовая метрика
         *
         * @param mtx        confusion matrix
         * @param metric     MacroMetrics, для которой вычисляется метрика
         * @param weightFunc функция веса класса
         * @return Σi(wi * metric(class_i))
         */
        public static double getWeightMetric(ConfusionMatrix mtx,
                                             MacroMetrics metric,
                                             WeightFunctions weightFunc) {
            // count is the total number of observations, used to derive each class's tN.
            double summ = 0;
            int count = 0;
            for (SigType tI : mtx.typeMap.keySet()) {
                for (SigType tJ : mtx.typeMap.keySet()) {
                    count += mtx.get(tI, tJ);
                }
            }
            for (SigType tI : mtx.typeMap.keySet()) {
                int fN = 0;
                int fP = 0;
                int tP = 0;
                for (SigType tJ : mtx.typeMap.keySet()) {
                    fN += (tI != tJ ? mtx.get(tI, tJ) : 0);
                    fP += (tI != tJ ? mtx.get(tJ, tI) : 0);
                    // For class tI, fN is the row sum off the diagonal, fP is the column sum off
                    // the diagonal, and tP is the diagonal cell.
                    tP += (tI == tJ ? mtx.get(tJ, tI) : 0);
                }
                double add = metric.apply(mtx, tI) * weightFunc.apply(fN, fP, count - fN - fP - tP, tP);
                // NaN terms, such as precision for a class that was never detected, count as 0
                // instead of spoiling the sum.
                summ += (Double.isNaN(add) ? 0 : add);
            }
            return summ;
        }

        public Experiment setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Experiment setStartTime(Date startTime) {
            // Date milliseconds are turned into whole seconds for the epoch comparison; 5250 ms
            // becomes 5.
            this.startTime = startTime.getTime() / 1000;
            return this;
        }

        public Experiment setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public Experiment setEndTime(Date endTime) {
            this.endTime = endTime.getTime() / 1000;
            return this;
        }

        public Experiment setTime(long startTime, long endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
            return this;
        }

        public Experiment setTime(Date startTime, Date endTime) {
            this.startTime = startTime.getTime() / 1000;
            this.endTime = endTime.getTime() / 1000;
            return this;
        }

        public Experiment setAllTime() {
            startTime = 0;
            endTime = Long.MAX_VALUE;
            return this;
        }

        public Experiment setTestData(List<TestUnit> testDataList) {
            // An empty list is ignored and the previous test data is kept.
            if (testDataList.isEmpty()) return this;
            this.testDataList = new ArrayList<>(testDataList);
            return this;
        }

        public Experiment setData(ScanDataCollection sdc) {
            // A fresh copy is taken, so later changes to sdc are not seen.
            nData = new ArrayList<>(sdc.data);
            return this;
        }

        public List<ScanResultMsg> getData() {
            return nData;
        }

        public List<Experiment.TestUnit> getTestData() {
            return testDataList;
        }
    }
}
