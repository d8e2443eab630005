/*
 * Compares two lists of possibly different types under a caller-given match predicate and reports
 * the differences. compareList builds a CompareFuture, and filter, remove and newList set the
 * predicate and the two optional consumers through chained calls. execute then reports each list1
 * element that has no match in list2 as removed, and each list2 element that has no match in list1
 * as new.
 */
package com.welrerio.hagallbjarkan.utils;

import com.welrerio.hagallbjarkan.function.BiPredicate;

import java.util.List;

import com.welrerio.hagallbjarkan.function.EmitterConsumer;

public class CompareUtils {

    public static <T,T2> CompareFuture<T, T2> compareList(List<T> list, List<T2> list2){
        return new CompareFuture<>(list, list2);
    }

    public static class CompareFuture<T,T2>{

        private final List<T> list1;
        private final List<T2> list2;

        private BiPredicate<T, T2> predicate;

        private EmitterConsumer<T> removeConsumer;

        private EmitterConsumer<T2> newListConsumer;

        public CompareFuture(List<T> list1, List<T2> list2){
            this.list1 = list1;
            this.list2 = list2;
        }

        /**
         * filter must be called first: predicate is used without a null check whenever both lists
         * are non-empty.
         */
        public void execute(){
            for(T t : list1){
                boolean flag = false;
                for(T2 t2 : list2){
                    // The assignment inside the condition records whether a match was found before
                    // breaking; each pair is tested once, so the cost is about size1 times size2.
                    if(flag = predicate.test(t, t2)){
                        break;
                    }
                }
                if(!flag){
                    if(removeConsumer != null){
                        removeConsumer.accept(t);
                    }
                }
            }
            // Second pass, mirrored: with list1 [1,2], list2 [2,3] and an equality predicate, the
            // remove consumer gets 1 and the newList consumer gets 3.
            for(T2 t2 : list2){
                boolean flag = false;
                for(T t : list1){
                    if(flag = predicate.test(t, t2)){
                        break;
                    }
                }
                if(!flag){
                    if(newListConsumer != null){
                        newListConsumer.accept(t2);
                    }
                }
            }
        }

        /**
         * Returns this so the setup calls can be chained before execute.
         */
        public CompareFuture<T, T2> filter(BiPredicate<T, T2> predicate){
            this.predicate = predicate;
            return this;
        }

        public CompareFuture<T, T2> remove(EmitterConsumer<T> removeConsumer){
            this.removeConsumer = removeConsumer;
            return this;
        }

        public CompareFuture<T, T2> newList(EmitterConsumer<T2> newListConsumer){
            this.newListConsumer = newListConsumer;
            return this;
        }
    }
}
