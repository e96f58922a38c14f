/*
 * Pins down the rules of Parsea's evaluator directly, with no activity. Each expression is put
 * into pl with ipl at 0 and evaluated by mpars. check also requires nerror to stay at 0. A parser
 * keeps its error count between evaluations, so the error cases start with a new Parsea.
 */
package com.peltevik.andrgraphprog;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The expression rules that the scripts rest on, as ejecuta and Myfigu call Parsea. */
public class ParseaTest {
    /**
     * This instance is shared by every eval call in a test, and eval does not reset nerror.
     */
    private Parsea parser = new Parsea();

    /** Evaluates one expression the way a script line hands it over: padded with spaces. */
    private double eval(String expression) {
        parser.ipl = 0;
        parser.pl = expression + "          ";
        return parser.mpars(false);
    }

    private void check(double expected, String expression) {
        assertEquals(expression, expected, eval(expression), 1e-9);
        assertEquals(expression, 0, parser.nerror);
    }

    @Test
    public void operatorsFollowTheirPrecedence() {
        check(14, "2+3*4");
        check(10, "2*3+4");
        check(5, "10-2-3");
        check(2.5, "10/4");
        check(20, "(2+3)*4");
        check(-6, "-2*3");
        // Powers group from the right: 2^(3^2) is 2^9, which is 512, while (2^3)^2 would be 64.
        check(512, "2^3^2");
        check(9, "2^3+1");
        check(0.5, "2^(0-1)");
        // Factorial binds tighter than +, so 3!+1 is 6+1.
        check(7, "3!+1");
        check(24, "4!");
        check(2, "0!+1");
    }

    @Test
    public void comparisonsAndLogicGiveOneOrZero() {
        check(1, "3>2");
        check(0, "3<2");
        check(1, "2=2");
        check(1, "2>=2");
        check(0, "1&0");
        check(1, "1&1");
        check(1, "1|0");
        check(0, "0|0");
        check(2, "if(1,2,3)");
        check(3, "if(0,2,3)");
        check(5, "if(2<3,5,6)");
    }

    @Test
    public void variablesAndConstantsReadTheirValues() {
        parser.xpar = 2;
        parser.ypar = 3;
        parser.tpar = 4;
        parser.apar = 5;
        parser.rpar = 6;
        // upar and vpar are static, so these values outlast this parser.
        Parsea.upar = 7;
        Parsea.vpar = 8;
        // Each variable is scaled into its own decimal place, giving 8765432, so a misread
        // variable shows up as one wrong digit.
        check(2 + 3 * 10 + 4 * 100 + 5 * 1000 + 6 * 10000 + 7 * 1e5 + 8 * 1e6,
                "x+y*10+t*100+a*1000+r*10000+u*100000+v*1000000");
        check(Math.PI + Math.E, "pi+e");
    }

    @Test
    public void functionsTakeTheirArguments() {
        check(0, "sin(0)");
        check(1, "cos(0)");
        check(1, "tan(pi/4)");
        check(Math.PI / 2, "asin(1)");
        check(0, "acos(1)");
        check(Math.PI / 4, "atan(1)");
        check(Math.sinh(1), "sinh(1)");
        check(Math.cosh(1), "cosh(1)");
        check(Math.tanh(1), "tanh(1)");
        check(1, "asinh(sinh(1))");
        check(1, "acosh(cosh(1))");
        check(0.5, "atanh(tanh(0.5))");
        check(1, "exp(0)");
        check(2, "log(100)");
        check(1, "ln(e)");
        check(4, "sqrt(16)");
        check(3, "abs(0-3)");
        check(1024, "pow(2,10)");
        // The remainder keeps the sign of the dividend, as Java's % does: -7 mod 3 is -1.
        check(-1, "mod(0-7,3)");
        // Factorial extends to non-integers: 0.5! is sqrt(pi)/2, so doubling it gives sqrt(pi) to
        // within 1e-4.
        assertEquals(Math.sqrt(Math.PI), eval("(0.5)!*2"), 1e-4);
        double random = eval("rand()");
        // Only checks that rand() falls between 0 and 1.
        assertEquals(0.5, random, 0.5);
    }

    @Test
    public void financialFunctionsComputeTheirFormulas() {
        check(1100, "si(1000,2,5)");
        // Compound growth: 1000 * 1.10^2 is 1210, so the third argument is the percent rate and
        // the second is the number of periods.
        check(1210, "ci(1000,2,10)");
        check(100000 * 0.01 / (1 - Math.pow(1.01, -12)), "mh(100000,1,12)");
        check(100 * (10 - 1 / (0.1 * 1.1)), "pv(100,1,10)");
        check(100, "fv(100,1,10)");
        // The result is in percent: (121/100)^(1/2) is 1.1, a rate of 10 percent.
        check(10, "cagr(100,121,2)");
        check(2, "lr(1,3,2)");
    }

    @Test
    public void errorsAreCountedAndStopTheEvaluation() {
        eval("2$3");
        assertEquals(1, parser.nerror);
        // After an error the count stays set, and later evaluations return 0 until a new Parsea is
        // made.
        assertEquals(0, eval("1+1"), 0);

        parser = new Parsea();
        eval("3!^2");
        // Some errors carry distinct codes in place of a count of 1.
        assertEquals(601, parser.nerror);

        parser = new Parsea();
        eval("2^-1");
        assertEquals(602, parser.nerror);
    }
}
