; Rescue domain: ambulances drive victims, one at a time, from where they lie to a hospital.
(define (domain rescue)
  (:types place vehicle victim)
  (:predicates (at ?v - vehicle ?p - place)
               (victim-at ?x - victim ?p - place)
               (in ?x - victim ?v - vehicle)
               (empty ?v - vehicle)
               (road ?from ?to - place)
               (hospital ?p - place)
               (saved ?x - victim))
  (:action drive
    :parameters (?v - vehicle ?from ?to - place)
    :precondition (and (at ?v ?from) (road ?from ?to))
    :effect (and (not (at ?v ?from)) (at ?v ?to))
    :cost 2
    :duration (normal 5 1))
  (:action load
    :parameters (?v - vehicle ?x - victim ?p - place)
    :precondition (and (at ?v ?p) (victim-at ?x ?p) (empty ?v))
    :effect (and (not (victim-at ?x ?p)) (not (empty ?v)) (in ?x ?v))
    :cost 1
    :duration (uniform 1 3))
  (:action unload
    :parameters (?v - vehicle ?x - victim ?p - place)
    :precondition (and (at ?v ?p) (in ?x ?v) (hospital ?p))
    :effect (and (not (in ?x ?v)) (empty ?v) (saved ?x))
    :cost 1
    :duration 2))
