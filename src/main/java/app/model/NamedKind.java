/*
 * Pairs a display name with an Account; the name can be changed later but the account is fixed at
 * construction.
 */
package app.model;

import java.io.Serializable;

public class NamedKind implements Serializable {

    private String name;
    private Account kind;

    public NamedKind(String name, Account kind){
	this.name = name;
	this.kind = kind;
    }

    public Account getKind() {

        return kind;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
