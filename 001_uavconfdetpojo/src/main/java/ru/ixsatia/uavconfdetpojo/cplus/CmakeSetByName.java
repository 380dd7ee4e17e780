/*
 * Same name-and-files pair, but equality and hash codes use only the name, so sets and maps treat
 * records sharing a name as duplicates.
 */
package ru.ixsatia.uavconfdetpojo.cplus;

import java.util.List;
import java.util.Objects;

record CmakeSetByName(String name, List<String> files) {
    @Override
    public boolean equals(Object other){
        if(other instanceof CmakeSetByName o){
            return Objects.equals(o.name, name);
        }
        return false;
    }

    @Override
    public int hashCode(){
        return Objects.hashCode(name);
    }
}
