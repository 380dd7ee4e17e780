/*
 * Three-argument counterpart of Consumer that returns nothing.
 */
package ru.solvetra.uavclient;

@FunctionalInterface
public interface ThreeConsumer <A,B,C>{
    void accept(A a, B b, C c);

}
