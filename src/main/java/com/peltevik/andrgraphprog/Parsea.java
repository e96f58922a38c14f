/*
 * Evaluates a text math expression held in pl by scanning it with the shared cursor ipl, computing
 * the value as it goes rather than building a tree. mpars reads terms and operators, and calls
 * itself for parentheses and for each function argument; each call returns at the ')' or ',' that
 * closes it. mparsoper applies a postfix '!' or '^' to each operand and folds it into the running
 * value. Variables and parameters come from fields set before the call, and a nonzero nerror makes
 * every later mpars call return 0 at once.
 */
package com.peltevik.andrgraphprog;

public class Parsea{ //Parsea: analiza expresión, calcula y devuelve valor

    /**
     * max holds the length of pl and is refreshed by each mpars call. ipl is the read position
     * shared by all methods and recursive calls, so each call continues where the previous one
     * stopped.
     */
    int max, ipl=0;
    double xpar, ypar;
    double tpar, apar, alfapar, rpar;
    /**
     * Static, so u and v are shared by every instance, unlike the other variables.
     */
    static double upar, vpar;
    String pl="";
    /**
     * Error code: 1 for a malformed number or an unknown character, 601 for a factorial followed
     * by '^', 602 for '^-'. Zero means no error.
     */
    int nerror=0;

    static int nerror2;

    /**
     * Precedence comes from two accumulators. '*', '/' and comparisons combine each new term into
     * val at once. '+', '-', '&' and '|' park the finished term in val2 with its pending operator
     * oper2 and restart val from 0. For 2+3*4: val=2, then '+' moves it to val2, 3*4 makes val 12,
     * and the final flush gives 12+2=14. With fn true only one token is read, which supplies the
     * operand of '^'.
     */
    public double mpars(boolean fn) { //Parsea expresión. fn=true evalúa un solo término.
     	if(nerror>0) {return 0;}
    	max=pl.length();
        int max2=max-2;
    	char oper='+'; char oper2=0; int opera=0; //oper: operador actual; oper2: operador pendiente; opera=1 si hay operación pendiente
        double val=0, val2=0;

    	// Scanning stops once fewer than three characters remain from ipl; any pending operation
    	// is then flushed below.
    	while(ipl<max2) {
    		while((ipl<max) && (pl.charAt(ipl)==' ')) ipl++; //omite espacios
    		if(ipl>=max-1) break;
    		int ip0; ip0=ipl;
    		if((pl.charAt(ipl)>='0' && pl.charAt(ipl)<='9') || pl.charAt(ipl)=='.'){ //si es dígito
    			while(ipl<max && ((pl.charAt(ipl)>='0' && pl.charAt(ipl)<='9') || pl.charAt(ipl)=='.' || pl.charAt(ipl)=='E')) ipl++;
    			// Digits, dots and 'E' are taken greedily. A trailing 'E' also takes a sign and
    			// more digits, so 1.5E-3 becomes 0.0015.
    			if(pl.charAt(ipl-1)=='E'){ //lee sufijo (exponente)
    				if(pl.charAt(ipl)=='-' || pl.charAt(ipl)=='+') ipl++;
    				while(ipl<max && ((pl.charAt(ipl)>='0' && pl.charAt(ipl)<='9') || pl.charAt(ipl)=='.')) ipl++;
    			}
    			double val1=0;
    			// A malformed number such as 1.2.3 sets error 1.
    			try{ val1=Double.parseDouble(pl.substring(ip0,ipl));} catch(NumberFormatException e) {nerror=1;}
        		val=mparsoper(val1,val,oper);
    			while((ipl<max) && (pl.charAt(ipl)==' ')) ipl++; //omite espacios
        		if(ipl>=max) break;
        	}else if(pl.startsWith("\u03c0",ipl) ) { ipl+=1; //π
	            val=mparsoper(Math.PI,val,oper);
    		}else if(pl.startsWith("pi",ipl) ) { ipl+=2; //pi
	            val=mparsoper(Math.PI,val,oper);
    		}else if(pl.charAt(ipl)=='x') { ipl++;	//variable x
	            val=mparsoper(xpar,val,oper);
    		}else if(pl.charAt(ipl)=='X') { ipl++;
	            val=mparsoper(xpar,val,oper);
    		}else if(pl.charAt(ipl)=='y') { ipl++;	//variable y
	            val=mparsoper(ypar,val,oper);
    		}else if(pl.charAt(ipl)=='Y') { ipl++;
	            val=mparsoper(ypar,val,oper);
    		}else if(pl.startsWith("mh(",ipl) ) { ipl+=3;	//hipoteca(importe,años(n),tipo%(t))
	        	// n becomes months and t the monthly rate in percent. Each mpars call consumes one
	        	// argument up to its ',' or ')'. For mh(100000,1,12): n=12 and t=1, so the payment
	        	// is 1000/(1-1.01^-12) ≈ 8884.88.
	        	double a=mpars(false),n=mpars(false)*12.0,t=mpars(false)/12.0;
	            val=mparsoper(a*t/100.0 / (1.0-Math.pow((t/100.0 + 1.0),-n)),val,oper);
	        }else if(pl.startsWith("si(",ipl) ) { ipl+=3;	//capital simple(importe,tiempo(t),tipo%(r))
	        	double a=mpars(false),n=mpars(false),r=mpars(false);
	            val=mparsoper(a + r/100.0*a*n,val,oper);
	        }else if(pl.startsWith("ci(",ipl) ) { ipl+=3;	//capital interés compuesto(importe,tiempo(t),tipo%(r))
	        	double a=mpars(false),t=mpars(false),r=mpars(false);
	            val=mparsoper(a * Math.pow((1.0 + r/100.0),t),val,oper);
	        }else if(pl.startsWith("pv(",ipl) ) { ipl+=3;	//valor actual(importe,tiempo(t),tipo%(r))
	        	double a=mpars(false),t=mpars(false),r=mpars(false)/100.0;
	            val=mparsoper( a*(1.0/r - 1.0/(r*Math.pow((1.0+r),t)) ),val,oper);
	        }else if(pl.startsWith("fv(",ipl) ) { ipl+=3;	//valor futuro(importe,tiempo,tipo%)
	        	double a=mpars(false),n=mpars(false),t=mpars(false)/100.0;
	            // Equals a*((1+t)^n-1)/t, the future value of n payments of a at rate t.
	            val=mparsoper(a*(Math.pow((1.0+t),n)/t - 1.0/t),val,oper);
	        }else if(pl.startsWith("cagr(",ipl) ) { ipl+=5;	//tpc anual acum(a=c. inicial,b=c. final,n=nº años)
	        	double a=mpars(false);
	        	double n,b;
	        	b=mpars(false);
	        	n=mpars(false);
	        	double x=(Math.pow(b/a,1.0/n)-1.0)*100.0;
	        	// Truncates toward zero to two decimals. For cagr(1,2,2), x is 41.421356…, then
	        	// 4142, then 41.42.
	        	int x2=(int)(x*100.0); x=x2/100.0;
	            val=mparsoper(x,val,oper);
	        }else if(pl.startsWith("lr(",ipl) ) { ipl+=3;	//(xa+xb)/n
	        	double xa=mpars(false),xb=mpars(false),n=mpars(false);
	        	double c=(xa+xb)/n;
	            val=mparsoper(c,val,oper);
	        }else if(pl.startsWith("mod(",ipl) ) { ipl+=4;	//módulo
	        	double a=mpars(false),b=mpars(false);
	        	// The int cast truncates the quotient, so the result takes the sign of a.
	        	// mod(-7,3) gives -7-3*(-2)=-1.
	        	double ab=((int)(a/b));
	        	ab=a-b*ab;
	            val=mparsoper(ab,val,oper);
	        }else if(pl.startsWith("abs(",ipl) ) { ipl+=4;	//valor absoluto de expresión
	        	double a=mpars(false);
	            val=mparsoper(Math.abs(a),val,oper);
	        }else if(pl.startsWith("asinh(",ipl) ) { ipl+=6;	//arco seno hyperbólico, x real
            	double a=mpars(false);
	            val=mparsoper( Math.log(a + Math.sqrt(a*a+1)),val,oper);
            }else if(pl.startsWith("asin(",ipl) ) { ipl+=5;	//arco seno
            	double a=mpars(false);	            
	            val=mparsoper(Math.asin(a),val,oper);
            }else if(pl.startsWith("acosh(",ipl) ) { ipl+=6;	//arco coseno hyperbólico, x>=1
            	double a=mpars(false);
	            val=mparsoper( 2.0*Math.log(Math.sqrt((a+1)/2.0) + Math.sqrt((a-1)/2.0)),val,oper);	
            }else if(pl.startsWith("acos(",ipl) ) { ipl+=5;        	//arco coseno
            	double a=mpars(false);            	
	            val=mparsoper(Math.acos(a),val,oper);
            }else if(pl.startsWith("atanh(",ipl) ) { ipl+=6;	//arco tangente hyperbólico, -1<x<1
            	double a=mpars(false);
	            val=mparsoper(((Math.log(a+1)-Math.log(1-a))/2.0),val,oper);
            }else if(pl.startsWith("atan(",ipl) ) { ipl+=5;	//arco tangente
                val=mparsoper(Math.atan(mpars(false)),val,oper);
            }else if(pl.charAt(ipl)=='a') { ipl++;            	//parámetro a
	            val=mparsoper(apar,val,oper);
            }else if(pl.charAt(ipl)=='α') { ipl++;            	//parámetro α
	            val=mparsoper(alfapar,val,oper);
    		}else if(pl.startsWith("tan(",ipl) ) { ipl+=4;			//tangente
                val=mparsoper(Math.tan(mpars(false)),val,oper);
            }else if(pl.startsWith("tanh(",ipl) ) { ipl+=5;		//tangente hyperbólico
            	double a=mpars(false);
                val=mparsoper( Math.tanh(a),val,oper);	                	   
            }else if(pl.charAt(ipl)=='t') { ipl++;	//parámetro t
	            val=mparsoper(tpar,val,oper);
    		}else if(pl.charAt(ipl)=='u') { ipl++;	//parámetro u
	            val=mparsoper(upar,val,oper);
    		}else if(pl.charAt(ipl)=='v') { ipl++;	//parámetro v
	            val=mparsoper(vpar,val,oper);
    		}else if(pl.charAt(ipl)=='+') { ipl++;	//operador suma
	            // Flushes the pending sum or logic operation into val2, then starts a new term
	            // from zero.
	            if(opera==1)val2=mparsoper(val2,val,oper2);
	            else val2=val;
	            val=0; oper2='+'; oper='+'; opera=1;
	        }else if(pl.charAt(ipl)=='-') { ipl++;
	            if(opera==1)val2=mparsoper(val2,val,oper2);
	            else val2=val;
	            // Subtraction keeps '+' as the pending operator and sets oper to '-', so the next
	            // term enters val as 0-term.
	            val=0; oper2='+'; oper='-'; opera=1;
	        }else if(pl.charAt(ipl)=='*') { ipl++;
	            // '*' and '/' only set the operator. The next term is combined with val right
	            // away, which gives them priority over '+' and '-'.
	            oper='*';		//operador multiplicación
	        }else if(pl.charAt(ipl)=='/') { ipl++;
	            oper='/'; 		//operador división
	        }else if(pl.charAt(ipl)=='(') { ipl++;
	            // The group is evaluated recursively up to its ')' and treated as one operand, so
	            // a '!' or '^' after the ')' applies to the whole group.
	            val=mparsoper(mpars(false),val,oper);
	    	}else if(pl.charAt(ipl)==')' || pl.charAt(ipl)==',') {												//si paréntesis de cierre devuelve resultado parcial
        		// ')' and ',' both end the current call, which is how a function reads its
        		// arguments with one mpars call each.
        		if(opera==1)val=mparsoper(val2,val,oper2);			//realiza última operación
        		ipl++;
	            return val;	            
    		}else if(pl.startsWith("sin(",ipl) ) { ipl+=4;			//seno
	            val=mparsoper(Math.sin(mpars(false)),val,oper);
            }else if(pl.startsWith("sinh(",ipl) ) { ipl+=5;		//seno hiperbólico
            	double a=mpars(false);
                val=mparsoper( Math.sinh(a),val,oper);
            }else if(pl.startsWith("cos(",ipl) ) { ipl+=4;			//coseno
	            val=mparsoper(Math.cos(mpars(false)),val,oper);
            }else if(pl.startsWith("cosh(",ipl) ) { ipl+=5;		//coseno hiperbólico
            	double a=mpars(false);
                val=mparsoper( Math.cosh(a),val,oper);
            }else if(pl.startsWith("exp(",ipl) ) { ipl+=4;			//exponencial
	            val=mparsoper(Math.exp(mpars(false)),val,oper);
            }else if(pl.charAt(ipl)=='e') { ipl++;	//e=exp(1)
	            val=mparsoper(Math.exp(1.0),val,oper);
    		}else if(pl.startsWith("log(",ipl) ) { ipl+=4;         	//logaritmo decimal
            	double a=mpars(false);
	            val=mparsoper(Math.log10(a),val,oper);
            }else if(pl.startsWith("ln(",ipl) ) { ipl+=3;         	//logaritmo neperiano
            	double a=mpars(false);
	            val=mparsoper(Math.log(a),val,oper);
            }else if(pl.startsWith("sqrt(",ipl) ) { ipl+=5;         //raíz cuadrada
            	double a=mpars(false);
	            val=mparsoper(Math.sqrt(a),val,oper);
            }else if(pl.startsWith("rand(",ipl) ) { ipl+=6;         //rand()=random!
	            val=mparsoper(Math.random(),val,oper);
            }else if(pl.charAt(ipl)=='r') { ipl++;
	            val=mparsoper(rpar,val,oper);
    		}else if(pl.startsWith("pow(",ipl) ) { ipl+=4;          //potencia
            	double a, b; a=mpars(false); b=mpars(false);
	            val=mparsoper(Math.pow(a,b),val,oper);
        	}else if(pl.startsWith("if(",ipl) ) { ipl+=3;			//enunciado condicional
            	double a, b, c;
	            a=mpars(false); b=mpars(false); c=mpars(false);
	            // A positive condition picks b; zero or negative picks c. All three arguments are
	            // evaluated either way.
	            if(a>0) val=mparsoper(b,val,oper); else val=mparsoper(c,val,oper);
	        }else if(pl.charAt(ipl)=='>' || pl.charAt(ipl)=='<' || pl.charAt(ipl)=='=') {   //operadores lógicos con int como res.
	            // Comparisons work at the level of '*'. The next term is compared with val, and
	            // val becomes 1 or 0, so x>1 gives 1 when x exceeds 1.
	            oper=pl.charAt(ipl);ipl++;
	            // A second '=' makes >= and <= ('≥' and '≤'); == stays '='.
	            if(pl.charAt(ipl)=='='){ipl++; if(oper=='>')oper='≥'; else if(oper=='<')oper='≤';}
	        }else if(pl.charAt(ipl)=='&') { ipl++;		//operador and &
	            if(opera==1)val2=mparsoper(val2,val,oper2);
	            else val2=val;
	            // & and | are flushed like '+', left to right at the same level. The flush gives 1
	            // when the product (for &) or the sum (for |) of the two sides is positive.
	            oper2='&';val=0;oper='+'; opera=1;
	        }else if(pl.charAt(ipl)=='|') { ipl++;		//operador or |
	            if(opera==1)val2=mparsoper(val2,val,oper2);
	            else val2=val;
	            oper2='|'; val=0; oper='+'; opera=1;
	        }else if(ipl<max && pl.charAt(ipl)>=' ') {
	        	// Any other printable character is a syntax error.
	        	nerror=1;
	        	return 0;
	        }
    		if(fn)return val;
    	}
    	// Applies the last operation still parked in val2.
    	if(opera==1)val=mparsoper(val2,val,oper2);				//realiza última operación pendiente
        return val;
    }

    /**
     * Computes val oper val1, after first applying any postfix '!' or '^' found at ipl to val1.
     * The exponent is read with mpars(true), and that operand passes through here too, so powers
     * group from the right: 2^3^2 gives 3^2=9, then 2^9=512.
     */
    public double mparsoper(double val1, double val, char oper){ //parsea operaciones, factorial y exponenciación
    	// Postfix operators are only looked for while at least two characters remain.
    	if(ipl<max-1) {
	    	if(pl.charAt(ipl)=='!') {	//factorial
	    		ipl++;
	            if(pl.charAt(ipl)=='^') {
	            	ipl++;
	            	nerror=601; //factorial de una potencia no permitido
	            	return 0;
	            }
	            val1=factorial(val1);
	       	}else if(pl.charAt(ipl)=='^') {	//exponenciación
	    		ipl++;
	            // Only the character right after '^' is checked, so a parenthesized exponent such
	            // as 2^(-1) still evaluates.
	            if(pl.charAt(ipl)=='-') {
	            	ipl++;
	            	nerror=602; //exponente negativo no permitido
	            	return 0;
	            }
	            val1=Math.pow(val1,mpars(true));	//Potencia
	    	}
    	}
    	if(oper=='+') {			//operadores binarios (suma, resta, *, /, >, <,...)
    		val=val+val1;
    	}else if(oper=='-') {
    		val=val-val1;
    	}else if(oper=='*') {
    		val=val*val1;
    	}else if(oper=='/') {
    		val=val/val1;
    	}else if(oper=='<') {
            if(val<val1) return 1; else return 0;
    	}else if(oper=='>') {
            if(val>val1) return 1; else return 0;
    	}else if(oper=='=') {
            if(val==val1) return 1; else return 0;
    	}else if(oper=='≥') {
            if(val>=val1) return 1; else return 0;
    	}else if(oper=='≤') {
            if(val<=val1) return 1; else return 0;
    	}else if(oper=='|') {
            if(val+val1>0)val=1;else val=0;
    	}else if(oper=='&') {
            if(val*val1>0)val=1;else val=0;
    	}
        return val;
    }


    /**
     * Negative input gives 0. A non-integer goes to the gamma approximation as Γ(x+1). An integer
     * is multiplied downward: 4 gives 4*3*2=24, and 0 or 1 skip the loop and give 1.
     */
    public double factorial(double x) { //factorial:
        if(x<0) return 0;
        double y=x;
        if((int)y!=y)return fastgamma2(y+1.0);
        y=1;
        while(x>1) {
        	y=y*x;
        	x--;
        }
        return y;
    }

    public double fastgamma2(double z) { //función gamma aproximada: racional para z<=1, serie de Stirling para z>1
        if(z<=1.0) {
            return (z*(1.2914249266710584E06*z + 407735.9853009213) + 6.695695858330677E06)
                    / (z*(((z*317457.36715259263 - 2.8939164241345306E06)*z + 4.275716961028616E06)*z
                    + 6.69558099277749E06) + 1.0);
        }
        // For z above 1, Stirling's leading form e^-z·z^(z-1/2)·√(2π) is multiplied by a
        // polynomial in w=1/z.
        double w=1.0/z;
        return Math.exp(-z) * Math.pow(z,(z-0.5)) * Math.sqrt(2.0*Math.PI) * (w*(((((((((7.204895416020011e-05
                *w + 0.0008394987206720873)*w - 5.171790908260592e-05)*w - 0.0005921664373536939)*w
                + 6.972813758365857e-05)*w + 0.0007840392217200666)*w - 0.00022947209362139917)*w
                - 0.0026813271604938273)*w + 0.003472222222222222)*w + 0.08333333333333333) + 1.0);
    }

    /**
     * Reads the arguments xa and xb, then treats the rest of pl from ip0 as the curve y(x) and
     * re-parses it at each step by resetting ipl. The interval is split into steps of
     * (xb-xa)/1000, the slope is a forward difference, and the length is the sum of
     * sqrt(1+dy²)·xd. xpar is overwritten and left at the last x. If xb is not above xa, the loop
     * does not run and the result is 0.
     */
    public double lcurva() { //Prepara y calcula longitud de curva
		double xa,xb,xd,y,y2;
        xa=mpars(false);
        xb=mpars(false);
        int ip0=ipl;
	    xd=(xb-xa)/1000.0;
	    double s=0.0;
        // y at xa is evaluated once before the loop; each step then evaluates y2 at x+xd and
        // slides it into y.
        ipl=ip0;xpar=xa;
        y=mpars(false);
        for(double x=xa; x<xb;) { 	//parsea y evalúa parámetros
            ipl=ip0;
            
            xpar=(x+=xd);
            y2=mpars(false);
            double dy=(y2-y)/xd;
            s+=Math.sqrt(dy*dy+1.0); y=y2;
        }
        return s*xd;
    }
}
